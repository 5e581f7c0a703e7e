/*
 * Describes one spelling issue placed between two document positions in a segment, and works out
 * the distinct texts a user may pick.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.DocPosition

data class SpellcheckReviewIssue(
    val id: String,
    val segmentId: String,
    val start: DocPosition,
    val end: DocPosition,
    val original: String,
    val replacement: String,
    val message: String,
    val suggestions: List<String> = emptyList(),
    val context: String = "",
    val type: String = "",
    val rule: String = "",
) {
    /**
     * A blank ID or segment ID fails construction; original only has to be non-empty, so
     * whitespace passes.
     */
    init {
        require(!id.isBlank()) { "Spellcheck review issue ID is required." }
        require(!segmentId.isBlank()) { "Spellcheck review segment ID is required." }
        require(original.isNotEmpty()) { "Spellcheck review source text is required." }
    }

    /**
     * Rebuilt on each access: the replacement comes first, then the suggestions in order, leaving
     * out blank text, the original and duplicates.
     */
    val choices: List<String>
        get() = buildList {
            // For example, original "teh", replacement "the" and suggestions ["the", "", "tea"]
            // give ["the", "tea"].
            replacement.takeUnless { it.isBlank() || it == original }?.let(this::add)
            suggestions.forEach { suggestion ->
                if (
                    !suggestion.isBlank() &&
                    suggestion != original &&
                    suggestion !in this
                ) {
                    add(suggestion)
                }
            }
        }
}
