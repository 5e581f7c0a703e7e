package encoding

import java.io.OutputStream

/** Content that writes its own DER encoding to a stream, e.g. the data part of a CMS signature. */
interface StreamWritable {
    /** Writes the content octets (without the outer tag and length) to [outputStream]. */
    fun writeDerEncoding(outputStream: OutputStream)
}
