package app.pdf.render

/** AI-returned replacement text paired with the resolved source binding. */
internal data class PdfTranslationReplacement(
    val binding: PdfTranslationBinding,
    val text: String,
)
