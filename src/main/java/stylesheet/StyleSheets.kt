package stylesheet

import htmlout.HtmlWriter
import odttext.ContentTranslator

/**
 * The fixed CSS each converter puts ahead of the document's own styles, so that the HTML looks
 * like the office document before any style is applied: paragraphs without browser margins,
 * tables with collapsed borders.
 */
object StyleSheets {

    private val defaults: Map<Class<*>, String> = mapOf(
        ContentTranslator::class.java to
            "p{margin:0;padding:0;}" +
            "table{border-collapse:collapse;table-layout:fixed;}" +
            "td{vertical-align:top;}" +
            "img{max-width:100%;}"
    )

    /** Writes the default rules of [converter] (nothing for a class without any) to [writer]. */
    @JvmStatic
    fun writeDefaults(converter: Class<*>, writer: HtmlWriter) {
        val css = defaults[converter] ?: return
        writer.write(css)
    }
}
