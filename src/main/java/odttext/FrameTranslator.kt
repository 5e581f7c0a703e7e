package odttext

import app.support2.ValueHolder
import elements.ElementTranslator
import htmlout.HtmlWriter

/**
 * Frames (draw:frame), the boxes that hold pictures and text boxes, as inline-block spans of
 * class "frame". With [sized] the box keeps the frame's svg:width and svg:height.
 */
class FrameTranslator(@JvmField val sized: Boolean) : ElementTranslator("span"), StyledTranslator {

    override fun styleClass(): String = "frame"

    override fun writeAttributes(writer: HtmlWriter, state: ValueHolder) {
        if (!sized) return
        val style = StringBuilder()
        collectedAttributes["svg:width"]?.let { style.append("width:").append(it).append(';') }
        collectedAttributes["svg:height"]?.let { style.append("height:").append(it).append(';') }
        if (style.isNotEmpty()) writer.attribute("style", style.toString())
    }

    override fun writeStyle(writer: HtmlWriter) {
        writer.write(".frame{display:inline-block;}")
    }
}
