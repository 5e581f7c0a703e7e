package app.pdf.render

/** The page text held in this glyph data of `PdfCore.textGlyphMeta`; see [ViewUtils.joinTextSegments]. */
internal fun IntArray.joinTextSegments(): String = ViewUtils.joinTextSegments(this)
