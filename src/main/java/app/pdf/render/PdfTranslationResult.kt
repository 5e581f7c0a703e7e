/*
 * Summarizes a finished translation: the written file, both languages, page and segment counts,
 * and the server.
 */
package app.pdf.render

import java.io.File

public data class PdfTranslationResult(
    val outputFile: File,
    val sourceLanguage: String,
    val targetLanguage: String,
    val pageCount: Int,
    val segmentCount: Int,
    val changedSegmentCount: Int,
    val server: String,
)
