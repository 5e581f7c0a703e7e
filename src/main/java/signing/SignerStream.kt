package signing

import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import java.io.OutputStream

/**
 * Computes a signature over the data written to [getOutputStream]; [getBytes] then gives the
 * result (a signature or digest) and [getAlgorithm] the algorithm that made it. The CMS signer
 * writes the signed attributes through it when a PDF is signed.
 */
interface SignerStream {
    fun getOutputStream(): OutputStream

    fun getBytes(): ByteArray

    fun getAlgorithm(): AlgorithmIdentifier?
}
