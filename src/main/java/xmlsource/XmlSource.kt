package xmlsource

import java.io.InputStream

/** Where an XML event reader gets its bytes; [close] releases them once reading is done. */
interface XmlSource {
    /** The XML bytes. */
    fun stream(): InputStream

    fun close()
}
