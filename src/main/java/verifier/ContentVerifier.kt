package verifier

import java.io.OutputStream

/** Checks downloaded content against a signature while the content is streamed into it. */
interface ContentVerifier {
    /** Stream the content is written to before [verifySignature] is called. */
    fun openVerifierStream(): OutputStream?

    /** True when [bArr] is a valid signature of the content written so far. */
    fun verifySignature(bArr: ByteArray?): Boolean
}
