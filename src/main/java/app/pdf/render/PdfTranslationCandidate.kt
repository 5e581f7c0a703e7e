/*
 * Holds one text block found on a page, with its page and block indices, its text and whether it
 * is editable.
 */
package app.pdf.render

internal data class PdfTranslationCandidate(
    val pageIndex: Int,
    val blockIndex: Int,
    val text: String,
    val editable: Boolean,
)
