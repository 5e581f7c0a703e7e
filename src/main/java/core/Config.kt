package core

/**
 * The size of a polynomial vector (app.widgets.PoolBuffer kind 5): [polyCount] polynomials of
 * 256 coefficients, each packed as 256 12-bit values in 384 bytes.
 */
class Config(@JvmField val polyCount: Int) {
    /** Bytes of the packed vector: 384 per polynomial, e.g. 1152 for three. */
    @JvmField
    val encodedSize: Int = polyCount * 384
}
