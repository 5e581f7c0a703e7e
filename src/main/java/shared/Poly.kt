package shared

import org.bouncycastle.crypto.digests.SHAKEDigest
import params.LatticeParams

/**
 * One polynomial of a module-lattice matrix or vector: 256 coefficients mod q = 8380417, made for
 * the parameter set [params]. [symmetric] boxes the SHAKE-128 XOF its coefficients are sampled
 * from when the matrix is expanded from a seed (app.bridge.TaggedHolder.generateMatrix).
 */
class Poly(@JvmField val params: LatticeParams) {
    @JvmField
    var coeffs: IntArray = IntArray(256)

    @JvmField
    val symmetric: ValueBox = ValueBox(SHAKEDigest(128))

    companion object {
        private const val Q = 8380417

        /**
         * Rejection sampling: reads [bufferLength] bytes of [buffer] three at a time as 23-bit
         * little-endian values and stores each value below q into [poly] from index [offset] on,
         * until [count] are stored or the bytes run out. Returns how many were stored.
         */
        @JvmStatic
        fun rejectUniform(poly: Poly, offset: Int, count: Int, buffer: ByteArray, bufferLength: Int): Int {
            var stored = 0
            var pos = 0
            while (stored < count && pos + 3 <= bufferLength) {
                var t = buffer[pos].toInt() and 0xFF
                t = t or ((buffer[pos + 1].toInt() and 0xFF) shl 8)
                t = t or ((buffer[pos + 2].toInt() and 0xFF) shl 16)
                t = t and 0x7FFFFF
                pos += 3
                if (t < Q) {
                    poly.coeffs[offset + stored] = t
                    stored++
                }
            }
            return stored
        }
    }
}
