package xmlsource

import java.io.InputStream

/** An [XmlSource] over an already opened [input]; closing the source closes the stream. */
class StreamXmlSource(private val input: InputStream) : XmlSource {
    override fun stream(): InputStream = input

    override fun close() {
        input.close()
    }
}
