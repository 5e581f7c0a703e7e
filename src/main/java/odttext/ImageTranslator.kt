package odttext

import app.support2.ValueHolder
import conversion.ConversionOptions
import elements.ElementTranslator
import htmlout.HtmlWriter

/**
 * Pictures (draw:image) as img. The picture's path in the package (xlink:href, e.g.
 * "Pictures/1.png") becomes src through the conversion's resource resolver; without one, or
 * when it can't resolve the path, the path itself is written.
 */
class ImageTranslator : ElementTranslator("img") {

    override fun writeAttributes(writer: HtmlWriter, state: ValueHolder) {
        val href = collectedAttributes["xlink:href"] ?: return
        val resolver = (state.third as ConversionOptions?)?.resources
        writer.attribute("src", resolver?.resolve(href) ?: href)
    }
}
