package app.pdf.render

import java.io.File

/**
 * A finished PDF translation: the translated copy, the source (detected or chosen) and target
 * language tags, how many pages were processed, how many text segments were sent and how many
 * were changed in the PDF, and the name of the service that translated them.
 */
data class TranslationResult(
    @JvmField val outputFile: File,
    @JvmField val sourceLanguage: String,
    @JvmField val targetLanguage: String,
    @JvmField val pageCount: Int,
    @JvmField val segmentCount: Int,
    @JvmField val changedSegmentCount: Int,
    @JvmField val server: String,
)
