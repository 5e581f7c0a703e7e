package xmlreader

import event.EventType

/**
 * A stream of XML events (see [EventType]): each [next] moves to the next event, whose
 * characters (an element or attribute name, an attribute value, text) are then in [value].
 */
interface EventSource {
    /** Moves to the next event and returns it; END_DOCUMENT once the input is used up. */
    fun next(): EventType

    /** The characters of the current event, null for events without any. */
    val value: String?

    /** The qualified name (e.g. "text:p") of the element the last element event was about. */
    fun elementName(): String?
}
