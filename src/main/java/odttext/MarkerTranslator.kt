package odttext

import app.support2.ValueHolder
import elements.ElementTranslator
import htmlout.HtmlWriter
import xmlreader.TrackingReader

/**
 * Elements that only mark a place. [kind] 1 is a tab stop (text:tab): no element, an em space
 * stands for the tab. [kind] 0 is a bookmark (text:bookmark-start/-end) written as an empty
 * [element], whose id the converter maps from text:name so links can point at it.
 */
class MarkerTranslator(element: String?, @JvmField val kind: Int) : ElementTranslator(element) {

    override fun onChildren(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        if (kind == 1) writer.text("\u2003")
    }
}
