package app.pdf.render

/**
 * Property reference usable as a (PdfTextBlock) -> String function.
 */
internal val blockTextProperty = PdfTextBlock::text
