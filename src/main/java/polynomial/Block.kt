package polynomial

import core.Config
import transform.Dct

/**
 * One polynomial of a vector held by app.widgets.PoolBuffer (kind 5): 256 coefficients mod
 * q = 3329, made for the parameter set [config].
 */
class Block(@JvmField val config: Config) {
    /** The 256 coefficients; the transform replaces the whole array. */
    @JvmField
    var coeffs: ShortArray = ShortArray(256)

    /** Brings every coefficient back into 0..q after a transform (Barrett reduction). */
    fun normalize() {
        for (i in coeffs.indices) {
            coeffs[i] = Dct.barrettReduce(coeffs[i])
        }
    }

    /** The coefficients as "[c0, c1, ...]", as the vector's toString lists its blocks. */
    override fun toString(): String = coeffs.joinToString(", ", "[", "]")
}
