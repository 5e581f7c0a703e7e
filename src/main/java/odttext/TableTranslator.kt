package odttext

import elements.ElementTranslator
import odtstyles.StyleTranslator

/** Tables (table:table) as [element]; the table style becomes the class. */
class TableTranslator(element: String) : ElementTranslator(element) {
    override fun styleClass(): String? = collectedAttributes["table:style-name"]?.let { StyleTranslator.className(it) }
}
