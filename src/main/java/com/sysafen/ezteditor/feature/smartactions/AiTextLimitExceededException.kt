/*
 * Signals text over the AI character limit and keeps per-unit counts whose sum gives both the
 * message total and characterCount.
 */
package com.sysafen.ezteditor.feature.smartactions

class AiTextLimitExceededException(
    val pageCharacterCounts: IntArray,
    val unitName: String = "page",
) : IllegalArgumentException(
    "The extracted text has ${pageCharacterCounts.sum()} characters; AI Office accepts at most ${AiTextLimitPolicy.MAX_CHARACTERS} characters at a time."
) {
    val characterCount: Int get() = pageCharacterCounts.sum()
}
