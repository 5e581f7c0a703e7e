package odttext

import app.support2.ValueHolder
import elements.ElementTranslator
import htmlout.HtmlWriter
import xmlreader.TrackingReader

/**
 * Drawing shapes (draw:rect, draw:ellipse) as the HTML [element] (svg), placed and sized by the
 * svg:x/y/width/height attributes the converter maps. [droppedEvents] lists event ordinals
 * whose text is not written (empty: the shape's text is kept).
 */
class ShapeTranslator(element: String, @JvmField val droppedEvents: IntArray) : ElementTranslator(element) {

    override fun onCharacters(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        if (tracker.currentEvent.ordinal in droppedEvents) return
        super.onCharacters(tracker, writer, state)
    }
}
