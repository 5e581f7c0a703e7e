package elements

import app.support2.ValueHolder
import event.EventType
import htmlout.HtmlWriter
import xmlreader.TrackingReader
import java.util.ArrayDeque

/**
 * Turns one kind of OpenDocument element into the HTML element [element] (null: the translator
 * writes no element of its own). The converter calls, per element: [onStartElement],
 * [onAttributes] (reads the attributes), [onStartTagEnd] (writes the start tag), [onChildren],
 * then [onCharacters] for its text and [onEndElement] at its end.
 *
 * Attributes are not copied to HTML unless mapped: `mapAttribute("xlink:href", "href")` writes
 * the value of xlink:href as href. Every attribute read, except the ignored ones, is kept in
 * [collectedAttributes] for the translator's own use until the converter clears it.
 */
open class ElementTranslator(@JvmField val element: String?) {

    private val mappedNames = HashMap<String, String>()
    private val ignoredNames = HashSet<String>()
    private val pendingAttributes = LinkedHashMap<String, String>()
    private val openTags = ArrayDeque<String>()

    /** HTML attributes written on every element this translator starts. */
    @JvmField
    val fixedAttributes = LinkedHashMap<String, String>()

    /** The attributes of the element being translated, by their OpenDocument names. */
    @JvmField
    val collectedAttributes = LinkedHashMap<String, String>()

    /** Qualified name of the element being translated. */
    protected var sourceName: String? = null

    /** Writes the OpenDocument attribute [from] as the HTML attribute [to]. */
    fun mapAttribute(from: String, to: String) {
        mappedNames[from] = to
    }

    /** Leaves [name] out of [collectedAttributes] (a mapping of it still applies). */
    fun ignoreAttribute(name: String) {
        ignoredNames.add(name)
    }

    open fun onStartElement(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        sourceName = tracker.value
        pendingAttributes.clear()
    }

    /**
     * Reads the element's attributes up to END_ATTRIBUTE_LIST. An element without content ends
     * with END_EMPTY_ELEMENT instead: that event is left for the converter (read again next),
     * which ends the element through [onEndElement].
     */
    open fun onAttributes(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        var name: String? = null
        while (true) {
            when (tracker.next()) {
                EventType.ATTRIBUTE_NAME -> name = tracker.value
                EventType.ATTRIBUTE_VALUE -> {
                    val key = name ?: continue
                    val value = tracker.value.orEmpty()
                    mappedNames[key]?.let { pendingAttributes[it] = value }
                    if (key !in ignoredNames) collectedAttributes[key] = value
                }
                EventType.END_EMPTY_ELEMENT -> {
                    tracker.position -= 1L
                    return
                }
                else -> return
            }
        }
    }

    /** Writes the start tag with the fixed, mapped and translator-specific attributes. */
    open fun onStartTagEnd(writer: HtmlWriter, state: ValueHolder) {
        val tag = tagName() ?: return
        writer.startElement(tag)
        for ((key, value) in fixedAttributes) writer.attribute(key, value)
        for ((key, value) in pendingAttributes) writer.attribute(key, value)
        styleClass()?.let { writer.attribute("class", it) }
        writeAttributes(writer, state)
        writer.write(EventType.END_ATTRIBUTE_LIST)
        openTags.push(tag)
    }

    /** Writes content that the translator makes itself (spaces, tabs); nothing by default. */
    open fun onChildren(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {}

    /** Writes the element's text, escaped. */
    open fun onCharacters(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        writer.text(tracker.value.orEmpty())
    }

    /** Ends the element: its end tag (none for void HTML elements such as br) and its tracking. */
    open fun onEndElement(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        val tag = openTags.pollFirst()
        if (tag != null && tag !in VOID_ELEMENTS) writer.endElement(tag)
        tracker.closeElement()
    }

    /** The HTML tag for the element being translated. */
    protected open fun tagName(): String? = element

    /** The class attribute for the element being translated, or null for none. */
    protected open fun styleClass(): String? = null

    /** Writes attributes worked out by the translator itself; nothing by default. */
    protected open fun writeAttributes(writer: HtmlWriter, state: ValueHolder) {}

    private companion object {
        val VOID_ELEMENTS = setOf("br", "img", "col", "hr")
    }
}
