package odttext

import app.support2.ValueHolder
import elements.ElementTranslator
import htmlout.HtmlWriter
import xmlreader.TrackingReader

/**
 * Runs of spaces (text:s): text:c spaces (1 when absent), written as no-break spaces since HTML
 * would fold ordinary ones into one.
 */
class SpaceTranslator : ElementTranslator(null) {

    override fun onChildren(tracker: TrackingReader, writer: HtmlWriter, state: ValueHolder) {
        val count = collectedAttributes["text:c"]?.toIntOrNull() ?: 1
        writer.text("\u00A0".repeat(count.coerceAtLeast(0)))
    }
}
