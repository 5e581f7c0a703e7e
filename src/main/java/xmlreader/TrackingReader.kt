package xmlreader

import event.EventType
import java.util.LinkedList

/**
 * Reads [reader]'s events and keeps track of where the converter is:
 * [openEvents] holds, innermost first, the last event of each translated element still open
 * (the converter pushes an element's START_ELEMENT and its end event; attribute events and
 * END_ATTRIBUTE_LIST replace the innermost entry as they are read), and [openValues] the names
 * of those elements. Lowering [position] by one makes the next [next] hand back the current
 * event again, which is how one reader is passed between the converter and its translators.
 */
class TrackingReader(private val reader: EventSource) : EventSource {

    @JvmField
    var openEvents: LinkedList<Any?> = LinkedList()

    @JvmField
    var openValues: LinkedList<Any?> = LinkedList()

    /** Number of events handed out; one below [readCount] means the current one is repeated. */
    @JvmField
    var position = 0L

    private var readCount = 0L

    /** The event [next] returned last. */
    lateinit var currentEvent: EventType
        private set

    override var value: String? = null
        private set

    override fun elementName(): String? = reader.elementName()

    override fun next(): EventType {
        if (position < readCount) {
            position++
            return currentEvent
        }
        val event = reader.next()
        currentEvent = event
        value = reader.value
        readCount++
        position++
        when (event) {
            EventType.ATTRIBUTE_NAME, EventType.ATTRIBUTE_VALUE, EventType.END_ATTRIBUTE_LIST ->
                if (openEvents.isNotEmpty()) openEvents[0] = event
            else -> {}
        }
        return event
    }

    /**
     * Forgets the innermost open element once its end has been translated: the end event and
     * the element's own entry leave [openEvents], and the names pushed for them (one for
     * START_ELEMENT, one more for END_ELEMENT, which has a value) leave [openValues].
     */
    fun closeElement() {
        val values = if (openEvents.peekFirst() == EventType.END_ELEMENT) 2 else 1
        repeat(2) { if (openEvents.isNotEmpty()) openEvents.removeFirst() }
        repeat(values) { if (openValues.isNotEmpty()) openValues.removeFirst() }
    }
}
