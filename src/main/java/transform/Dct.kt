package transform

/**
 * Number-theoretic transform arithmetic for polynomials mod q = 3329 (the ML-KEM/Kyber ring),
 * used by the forward transform in app.widgets.PoolBuffer.
 */
object Dct {
    /** The modulus q. */
    const val Q = 3329

    /** -q^-1 mod 2^16 as used by [reduce]: q * 62209 = 1 (mod 2^16). */
    private const val Q_INV = 62209

    /**
     * The 128 powers of the root of unity 17 in bit-reversed order, times the Montgomery factor
     * 2^16, each taken mod q into the range -1664..1664. Entry k is 2^16 * 17^brv7(k) mod q, so
     * entry 0 is 2^16 mod q = 2285 = -1044.
     */
    @JvmField
    val zetas: ShortArray = shortArrayOf(
        -1044, -758, -359, -1517, 1493, 1422, 287, 202, -171, 622, 1577, 182, 962, -1202, -1474, 1468,
        573, -1325, 264, 383, -829, 1458, -1602, -130, -681, 1017, 732, 608, -1542, 411, -205, -1571,
        1223, 652, -552, 1015, -1293, 1491, -282, -1544, 516, -8, -320, -666, -1618, -1162, 126, 1469,
        -853, -90, -271, 830, 107, -1421, -247, -951, -398, 961, -1508, -725, 448, -1065, 677, -1275,
        -1103, 430, 555, 843, -1251, 871, 1550, 105, 422, 587, 177, -235, -291, -460, 1574, 1653,
        -246, 778, 1159, -147, -777, 1483, -602, 1119, -1590, 644, -872, 349, 418, 329, -156, -75,
        817, 1097, 603, 610, 1322, -1285, -1465, 384, -1215, -136, 1218, -1335, -874, 220, -1187, -1659,
        -1185, -1530, -1278, 794, -1510, -854, -870, 478, -108, -308, 996, 991, 958, -1460, 1522, 1628,
    )

    /**
     * Montgomery reduction: for |a| < q * 2^15 returns a * 2^-16 mod q in -q+1..q-1. Multiplying
     * a coefficient by a zeta (which carries the 2^16 factor) and reducing gives the plain product.
     */
    @JvmStatic
    fun reduce(a: Int): Short {
        val u = (a * Q_INV).toShort()
        val t = a - u * Q
        return (t shr 16).toShort()
    }

    /**
     * Barrett reduction: returns the representative of [a] mod q in 0..q, using
     * v = round(2^26 / q) = 20159 instead of a division.
     */
    @JvmStatic
    fun barrettReduce(a: Short): Short {
        val v = ((1L shl 26) + Q / 2) / Q
        val t = ((v * a) shr 26).toInt()
        return (a - t * Q).toShort()
    }
}
