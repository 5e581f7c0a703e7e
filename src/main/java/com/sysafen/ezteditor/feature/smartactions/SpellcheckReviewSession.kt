/*
 * Holds one spellcheck review of a source document and rejects invalid values once, at
 * construction.
 */
package com.sysafen.ezteditor.feature.smartactions

/**
 * Immutable spellcheck review state for a source document.
 */
data class SpellcheckReviewSession(
    val sourceSnapshotPath: String,
    val sourceDocumentId: String,
    val sourceDisplayName: String,
    val outputName: String,
    val revision: Long,
    val segmentCount: Int,
    val server: String,
    val issues: List<SpellcheckReviewIssue>,
) {
    /**
     * A failed check throws IllegalArgumentException carrying its message.
     */
    init {
        require(sourceSnapshotPath.isNotBlank()) { "Spellcheck source snapshot is required." }
        require(sourceDocumentId.isNotBlank()) { "Spellcheck source document ID is required." }
        require(sourceDisplayName.isNotBlank()) { "Spellcheck source name is required." }
        require(outputName.isNotBlank()) { "Spellcheck output name is required." }
        require(revision >= 0) { "Spellcheck revision must be non-negative." }
        // Revision may be zero, but segmentCount must be at least one.
        require(segmentCount > 0) { "Spellcheck review requires at least one segment." }
        // Duplicate issue IDs shrink the set below the list size; an empty issue list passes.
        require(issues.map(SpellcheckReviewIssue::id).toSet().size == issues.size) {
            "Spellcheck review contains duplicate issue IDs."
        }
    }
}
