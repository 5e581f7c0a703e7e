package xmlreader

import event.EventType
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import xmlsource.XmlSource
import java.io.InputStream
import java.util.ArrayDeque

/**
 * Reads an XML document as [EventType] events. An element gives START_ELEMENT (its qualified
 * name as [value]), then ATTRIBUTE_NAME / ATTRIBUTE_VALUE per attribute, then END_ATTRIBUTE_LIST,
 * its content and END_ELEMENT; an element without content gives END_EMPTY_ELEMENT instead of
 * END_ATTRIBUTE_LIST ... END_ELEMENT. Names keep their prefix ("office:styles"), as
 * OpenDocument files are matched by them. Example: `<a x="1"/>` reads as START_ELEMENT "a",
 * ATTRIBUTE_NAME "x", ATTRIBUTE_VALUE "1", END_EMPTY_ELEMENT.
 */
class XmlEventReader(private val input: InputStream) : EventSource {

    constructor(source: XmlSource) : this(source.stream())

    private val parser: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser().apply {
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        setInput(input, null)
    }

    /** Events read ahead from one pull-parser step (attributes, the end of an empty element). */
    private val pending = ArrayDeque<Pair<EventType, String?>>()
    private var started = false
    private var ended = false
    private var currentElement: String? = null
    /** Depth of an empty element whose END_TAG the parser still has to report (and is skipped). */
    private var skipEndAtDepth = -1

    override var value: String? = null
        private set

    override fun elementName(): String? = currentElement

    override fun next(): EventType {
        if (!started) {
            started = true
            value = null
            return EventType.START_DOCUMENT
        }
        while (pending.isEmpty() && !ended) readStep()
        if (pending.isEmpty()) {
            value = null
            return EventType.END_DOCUMENT
        }
        val (event, text) = pending.removeFirst()
        value = text
        if (event == EventType.START_ELEMENT || event == EventType.END_ELEMENT) currentElement = text
        return event
    }

    private fun readStep() {
        when (parser.next()) {
            XmlPullParser.START_TAG -> {
                val name = parser.name
                pending.add(EventType.START_ELEMENT to name)
                for (i in 0 until parser.attributeCount) {
                    pending.add(EventType.ATTRIBUTE_NAME to parser.getAttributeName(i))
                    pending.add(EventType.ATTRIBUTE_VALUE to parser.getAttributeValue(i))
                }
                if (parser.isEmptyElementTag) {
                    pending.add(EventType.END_EMPTY_ELEMENT to name)
                    skipEndAtDepth = parser.depth
                } else {
                    pending.add(EventType.END_ATTRIBUTE_LIST to null)
                }
            }
            XmlPullParser.END_TAG -> {
                if (parser.depth == skipEndAtDepth) {
                    skipEndAtDepth = -1
                } else {
                    pending.add(EventType.END_ELEMENT to parser.name)
                }
            }
            XmlPullParser.TEXT -> pending.add(EventType.CHARACTERS to parser.text)
            XmlPullParser.END_DOCUMENT -> ended = true
        }
    }

    /** Closes the input. */
    fun close() {
        input.close()
    }
}
