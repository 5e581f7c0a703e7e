/*
 * An IllegalStateException whose message is fixed at construction from the reason, listing the
 * affected pages 1-based.
 */
package app.pdf.render

/**
 * Thrown when the PDF's selectable text cannot be used for translation.
 */
class UnmappableTextException(
    val reason: TranslationError,
    val affectedPages: List<Int> = emptyList(),
    val blockCount: Int = 0,
) : IllegalStateException(describeUnmappable(reason, affectedPages, blockCount))

private fun describeUnmappable(
    reason: TranslationError,
    affectedPages: List<Int>,
    blockCount: Int,
): String = when (reason) {
    TranslationError.NO_SELECTABLE_TEXT,
    ->
        "This PDF does not contain any translatable selectable text."

    /**
     * Pages are stored 0-based and shown 1-based, joined with ", ": pages [0, 2] with count 3 read
     * "3 text block(s) cannot be edited on page(s) 1, 3."
     */
    TranslationError.UNMAPPABLE_TEXT_BLOCKS ->
        "$blockCount text block(s) cannot be edited on page(s) ${
            affectedPages.joinToString { "${it + 1}" }
        }."

    TranslationError.UNMAPPABLE_TEXT_RUNS ->
        "Some selectable text cannot be mapped to editable PDF blocks on page(s) ${
            affectedPages.joinToString { "${it + 1}" }
        }."
}
