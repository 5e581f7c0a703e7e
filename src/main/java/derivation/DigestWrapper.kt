package derivation

import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.Xof

/**
 * A [Digest] whose output is cut (or, for an extendable-output digest such as SHAKE, drawn) to
 * [length] bytes, as LMS parameter sets ask for: SHA-256/192 is SHA-256 cut to 24 bytes.
 */
class DigestWrapper(private val length: Int, private val digest: Digest) : Digest {

    override fun getAlgorithmName(): String = digest.algorithmName + "/" + length * 8

    override fun getDigestSize(): Int = length

    override fun update(input: Byte) = digest.update(input)

    override fun update(input: ByteArray, inOff: Int, len: Int) = digest.update(input, inOff, len)

    /** Writes [length] bytes of the digest to [out] at [outOff]; the inner digest is reset. */
    override fun doFinal(out: ByteArray, outOff: Int): Int {
        if (digest is Xof) {
            return digest.doFinal(out, outOff, length)
        }
        val full = ByteArray(digest.digestSize)
        digest.doFinal(full, 0)
        System.arraycopy(full, 0, out, outOff, length)
        return length
    }

    override fun reset() = digest.reset()
}
