package app.pdf.render

/** Binding from an AI segment back to its source text block on a page. */
internal data class PdfTranslationBinding(
    val id: String,
    val pageIndex: Int,
    val blockIndex: Int,
    val sourceHash: String,
    val sourceText: String,
)
