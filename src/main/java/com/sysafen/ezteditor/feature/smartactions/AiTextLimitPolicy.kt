/*
 * Sets the 100,000-character limit for AI text and checks strings against it, counting Unicode
 * code points so a surrogate pair counts as one character.
 */
package com.sysafen.ezteditor.feature.smartactions

object AiTextLimitPolicy {
    const val MAX_CHARACTERS = 100_000

    fun characterCount(text: String): Int = text.codePointCount(0, text.length)

    fun requireWithinLimit(text: String) {
        val count = characterCount(text)
        require(count <= MAX_CHARACTERS) {
            "The selected text has $count characters. Select a smaller range of at most $MAX_CHARACTERS characters."
        }
    }

    /**
     * Stops at the first text that pushes the running total over the limit, without counting the
     * rest.
     */
    fun requireWithinLimit(texts: Iterable<String>) {
        var total = 0
        for (text in texts) {
            total += characterCount(text)
            require(total <= MAX_CHARACTERS) {
                "The selected text has more than $MAX_CHARACTERS characters. Select a smaller page range."
            }
        }
    }
}
