/*
 * Holds one page's text with a one-based page number; structuredCharacterCount defaults to the
 * code-point count of text but may be given separately.
 */
package com.sysafen.ezteditor.feature.smartactions

/**
 * Extracted text for one document page.
 */
data class AiTextPage(
    val pageNumber: Int,
    val text: String,
    val structuredCharacterCount: Int = AiTextLimitPolicy.characterCount(text),
) {
    init {
        require(pageNumber > 0) { "Page numbers are one-based." }
        require(structuredCharacterCount >= 0) { "Character counts cannot be negative." }
    }

    val characterCount: Int get() = AiTextLimitPolicy.characterCount(text)
}
