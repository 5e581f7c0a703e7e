package odttext

import elements.ElementTranslator
import odtstyles.StyleTranslator

/** Columns, rows and cells of a table as [element] (col, tr, td); their style becomes the class. */
class TablePartTranslator(element: String) : ElementTranslator(element) {
    override fun styleClass(): String? = collectedAttributes["table:style-name"]?.let { StyleTranslator.className(it) }
}
