package odtstyles

import event.EventType
import xmlreader.EventSource

/**
 * Turns one OpenDocument style definition into a CSS rule: style:style into a class rule
 * (".P1"), style:default-style into a rule for the family's element (paragraph: p, text: span,
 * table: table, table-row: tr, table-cell: td), style:page-layout into a rule for body. The
 * declarations come from the attributes of the style's property elements
 * (style:text-properties, style:paragraph-properties ...). Example:
 * `<style:style style:name="T1"><style:text-properties fo:font-weight="bold"/></style:style>`
 * gives `.T1 {font-weight:bold;`.
 */
class StyleTranslator {

    /**
     * Reads the style element that [reader] has just started (named [name]) up to its end and
     * writes its rule to [context]'s CSS writer. A style without a selector or without
     * declarations writes nothing.
     */
    fun translate(reader: EventSource, name: String, context: StyleContext) {
        var selector: String? = null
        var family: String? = null
        var styleName: String? = null
        var attributeName: String? = null
        var depth = 0
        var ruleStarted = false
        while (true) {
            val event = reader.next()
            when (event) {
                EventType.ATTRIBUTE_NAME -> attributeName = reader.value
                EventType.ATTRIBUTE_VALUE -> {
                    val value = reader.value.orEmpty()
                    if (depth == 0) {
                        when (attributeName) {
                            "style:name" -> styleName = value
                            "style:family" -> family = value
                        }
                    } else {
                        val declaration = cssDeclaration(attributeName ?: continue, value) ?: continue
                        if (selector == null) selector = selectorFor(name, styleName, family) ?: continue
                        if (!ruleStarted) {
                            context.css.startRule(selector)
                            ruleStarted = true
                        }
                        context.css.property(declaration.first, declaration.second)
                    }
                }
                EventType.START_ELEMENT -> depth++
                EventType.END_ELEMENT, EventType.END_EMPTY_ELEMENT -> {
                    if (depth == 0) return
                    depth--
                }
                EventType.END_DOCUMENT -> return
                else -> {}
            }
        }
    }

    private fun selectorFor(element: String, styleName: String?, family: String?): String? = when (element) {
        "style:style" -> styleName?.let { "." + className(it) }
        "style:default-style" -> when (family) {
            "paragraph" -> "p"
            "text" -> "span"
            "table" -> "table"
            "table-row" -> "tr"
            "table-cell" -> "td"
            else -> null
        }
        "style:page-layout" -> "body"
        else -> null
    }

    companion object {
        private val COPIED = setOf(
            "font-size", "font-weight", "font-style", "color", "background-color", "text-indent",
            "line-height", "margin", "margin-left", "margin-right", "margin-top", "margin-bottom",
            "padding", "padding-left", "padding-right", "padding-top", "padding-bottom", "border",
            "border-left", "border-right", "border-top", "border-bottom", "letter-spacing",
            "text-transform", "font-variant"
        )

        /**
         * The CSS class for the style [name]: characters other than letters, digits, '-' and
         * '_' become '_', and a name starting with a digit gets an 's' in front ("Table1.A1"
         * becomes "Table1_A1", "1a" becomes "s1a").
         */
        @JvmStatic
        fun className(name: String): String {
            val sb = StringBuilder(name.length + 1)
            if (name.isNotEmpty() && name[0].isDigit()) sb.append('s')
            for (c in name) sb.append(if (c.isLetterOrDigit() || c == '-' || c == '_') c else '_')
            return sb.toString()
        }

        /** The CSS declaration for one OpenDocument style property, or null when CSS has none. */
        @JvmStatic
        fun cssDeclaration(property: String, value: String): Pair<String, String>? {
            if (property.startsWith("fo:")) {
                val name = property.substring(3)
                if (name == "text-align") {
                    return name to when (value) {
                        "start" -> "left"
                        "end" -> "right"
                        else -> value
                    }
                }
                if (name == "page-width") return "max-width" to value
                return if (name in COPIED) name to value else null
            }
            return when (property) {
                "style:font-name" -> "font-family" to "'$value'"
                "style:text-underline-style" -> if (value == "none") null else "text-decoration" to "underline"
                "style:text-line-through-style" -> if (value == "none") null else "text-decoration" to "line-through"
                "style:column-width", "style:width" -> "width" to value
                "style:vertical-align" -> "vertical-align" to value
                "style:text-position" -> when {
                    value.startsWith("super") -> "vertical-align" to "super"
                    value.startsWith("sub") -> "vertical-align" to "sub"
                    else -> null
                }
                else -> null
            }
        }
    }
}
