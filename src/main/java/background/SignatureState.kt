package background

import java.io.IOException
import java.io.OutputStream
import java.security.Signature
import java.security.SignatureException

/**
 * An OutputStream that feeds every byte written to it into [signature], so content can be
 * streamed into a signature check (or chained behind other streams) instead of buffered.
 *
 * @property kind which role the creator uses it in; 2 is a verifier stream.
 */
class SignatureState(@JvmField val kind: Int) : OutputStream() {

    /** The engine the written bytes go to; set before anything is written. */
    @JvmField
    var signature: Signature? = null

    /** Passes one byte to the signature; a SignatureException surfaces as an IOException. */
    override fun write(b: Int) {
        try {
            signature!!.update(b.toByte())
        } catch (e: SignatureException) {
            throw IOException(e.message, e)
        }
    }

    /** Passes len bytes of b from off to the signature. */
    override fun write(b: ByteArray, off: Int, len: Int) {
        try {
            signature!!.update(b, off, len)
        } catch (e: SignatureException) {
            throw IOException(e.message, e)
        }
    }
}
