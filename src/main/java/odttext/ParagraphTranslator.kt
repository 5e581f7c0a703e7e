package odttext

import elements.ElementTranslator
import odtstyles.StyleTranslator

/**
 * Paragraphs (text:p) and headings (text:h). With [headings] a heading becomes h1..h6 after its
 * text:outline-level (1 when absent, at most 6); otherwise every paragraph is a p. The
 * paragraph style becomes the class.
 */
class ParagraphTranslator(@JvmField val headings: Boolean) : ElementTranslator("p") {

    override fun tagName(): String {
        if (!headings || sourceName != "text:h") return "p"
        val level = collectedAttributes["text:outline-level"]?.toIntOrNull() ?: 1
        return "h" + level.coerceIn(1, 6)
    }

    override fun styleClass(): String? = collectedAttributes["text:style-name"]?.let { StyleTranslator.className(it) }
}
