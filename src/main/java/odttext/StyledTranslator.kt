package odttext

import htmlout.HtmlWriter

/** A translator whose HTML needs CSS rules of its own, written once into the page's style. */
interface StyledTranslator {
    /** Writes this translator's rules as CSS text. */
    fun writeStyle(writer: HtmlWriter)
}
