package xmlreader

import event.EventType

/**
 * Reads only the inside of the element [reader] has just started: it passes the events on and
 * reports END_DOCUMENT once that element's end (END_ELEMENT, or END_EMPTY_ELEMENT for an
 * element without content) has been read, so a parser handed this
 * reader stops at the end of the element and the shared [reader] continues right after it.
 */
class SubtreeReader(private val reader: EventSource) : EventSource {
    private var depth = 1
    private var done = false

    override val value: String?
        get() = if (done) null else reader.value

    override fun elementName(): String? = reader.elementName()

    override fun next(): EventType {
        if (done) return EventType.END_DOCUMENT
        val event = reader.next()
        when (event) {
            EventType.START_ELEMENT -> depth++
            EventType.END_ELEMENT, EventType.END_EMPTY_ELEMENT -> {
                depth--
                if (depth == 0) {
                    done = true
                    return EventType.END_DOCUMENT
                }
            }
            EventType.END_DOCUMENT -> done = true
            else -> {}
        }
        return event
    }
}
