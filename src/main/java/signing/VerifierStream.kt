package signing

import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import java.io.OutputStream

/**
 * Checks a signature over the data written to [getOutputStream]: [verify] compares the encoded
 * signature with what was written, and [getAlgorithm] names the algorithm it expects.
 */
interface VerifierStream {
    fun getOutputStream(): OutputStream

    /** True when [encoded] is a valid signature of the data written so far. */
    fun verify(encoded: ByteArray): Boolean

    fun getAlgorithm(): AlgorithmIdentifier?
}
