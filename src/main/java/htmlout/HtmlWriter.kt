package htmlout

import event.EventType
import java.io.Writer

/**
 * Writes HTML markup to [out] element by element, as the document converters produce it.
 *
 * A start tag stays open after [startElement] so that [attribute] can add to it; the first
 * content ([text], a nested element, an end tag, raw characters) or an explicit
 * `write(EventType.END_ATTRIBUTE_LIST)` closes it with `>`. Example:
 * `startElement("meta"); attribute("charset", "UTF-8"); endElement("meta")` writes
 * `<meta charset="UTF-8"></meta>`.
 */
class HtmlWriter(private val out: Writer) : Writer() {

    /** True while a start tag has been written without its closing `>`. */
    private var tagOpen = false

    /** Opens the element [name]; its attributes may follow until content closes the tag. */
    fun startElement(name: String) {
        closeStartTag()
        out.write("<")
        out.write(name)
        tagOpen = true
    }

    /**
     * Adds `name="value"` to the open start tag, the value escaped for a quoted attribute.
     * Without an open start tag there is nothing to attach it to.
     */
    fun attribute(name: String, value: String) {
        check(tagOpen) { "attribute $name outside a start tag" }
        out.write(" ")
        out.write(name)
        out.write("=\"")
        out.write(escape(value, true))
        out.write("\"")
    }

    /** Writes [value] as element text, escaped; an empty value only closes an open start tag. */
    fun text(value: String) {
        closeStartTag()
        out.write(escape(value, false))
    }

    /** Writes the end tag of [name], closing its start tag first when it is still open. */
    fun endElement(name: String) {
        closeStartTag()
        out.write("</")
        out.write(name)
        out.write(">")
    }

    /**
     * Marks a point in the event stream. END_ATTRIBUTE_LIST closes the open start tag; the
     * other events carry no markup of their own here.
     */
    fun write(event: EventType) {
        if (event == EventType.END_ATTRIBUTE_LIST || event == EventType.END_EMPTY_ELEMENT) {
            closeStartTag()
        }
    }

    /** Raw characters (style sheets, scripts) go out unescaped, after closing an open tag. */
    override fun write(cbuf: CharArray, off: Int, len: Int) {
        closeStartTag()
        out.write(cbuf, off, len)
    }

    override fun flush() {
        out.flush()
    }

    override fun close() {
        closeStartTag()
        out.close()
    }

    private fun closeStartTag() {
        if (tagOpen) {
            out.write(">")
            tagOpen = false
        }
    }

    private fun escape(value: String, inAttribute: Boolean): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> if (inAttribute) sb.append("&quot;") else sb.append(c)
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
