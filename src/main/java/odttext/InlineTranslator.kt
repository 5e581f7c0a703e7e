package odttext

import app.support2.ValueHolder
import elements.ElementTranslator
import htmlout.HtmlWriter
import odtstyles.StyleTranslator
import xmlreader.TrackingReader

/**
 * Inline elements (text:span as span, text:a as a). [droppedEvents] lists event ordinals whose
 * text is not written (empty: all text is kept); with [styled] 1 the text style becomes the
 * class, with 0 the element gets no class.
 */
class InlineTranslator(
    element: String,
    @JvmField val droppedEvents: IntArray,
    @JvmField val styled: Int
) : ElementTranslator(element) {

    override fun styleClass(): String? {
        if (styled != 1) return null
        return collectedAttributes["text:style-name"]?.let { StyleTranslator.className(it) }
    }

    override fun onCharacters(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        if (tracker.currentEvent.ordinal in droppedEvents) return
        super.onCharacters(tracker, writer, state)
    }
}
