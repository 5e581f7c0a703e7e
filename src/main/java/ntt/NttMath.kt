package ntt

import arith.Reduce

/**
 * Twiddle factors of the number-theoretic transform over q = 8380417 (ML-DSA/Dilithium), used by
 * app.support.MultiTaskHelper's polynomial-vector transform. They follow from the scheme's
 * parameters, so they are computed rather than listed.
 */
object NttMath {
    /** The primitive 512th root of unity mod q the transform is built on. */
    private const val ROOT = 1753L

    /**
     * roots[k] = 2^32 * ROOT^brv8(k) mod q (Montgomery form), centred in (-q/2, q/2], where brv8
     * reverses the 8 bits of k; e.g. roots[1] = 25847. The forward transform reads indices 1 to
     * 255 in order.
     */
    @JvmField
    val roots: IntArray = IntArray(256) { k ->
        val q = Reduce.Q.toLong()
        val exponent = Integer.reverse(k) ushr 24
        var power = 1L
        repeat(exponent) { power = power * ROOT % q }
        val value = (1L shl 32) % q * power % q
        (if (value > q / 2) value - q else value).toInt()
    }
}
