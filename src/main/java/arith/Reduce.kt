package arith

/** Modular reduction for coefficients mod q = 8380417 (ML-DSA/Dilithium). */
object Reduce {
    /** The modulus q = 2^23 - 2^13 + 1. */
    const val Q = 8380417

    /** q^-1 mod 2^32. */
    private const val Q_INV = 58728449

    /**
     * Montgomery reduction: for |a| < q * 2^31 returns a * 2^-32 mod q in -q+1..q-1. The product
     * of two coefficients in Montgomery form, reduced this way, stays in Montgomery form.
     */
    @JvmStatic
    fun montgomery(a: Long): Int {
        val t = (a * Q_INV).toInt()
        return ((a - t.toLong() * Q) ushr 32).toInt()
    }
}
