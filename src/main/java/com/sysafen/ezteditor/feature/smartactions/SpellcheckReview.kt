/*
 * Turns chosen replacements, keyed by issue ID, into accepted changes in the review's issue order,
 * skipping issues that have no choice.
 */
package com.sysafen.ezteditor.feature.smartactions

internal fun acceptedSpellcheckChanges(
    review: SpellcheckReviewSession,
    acceptedReplacements: Map<String, String>,
): List<AcceptedSpellcheckChange> {
    // Any key that matches no review issue ID fails the whole call.
    require(
        acceptedReplacements.keys.all { issueId -> review.issues.any { it.id == issueId } },
    ) { "Accepted spelling changes contain an unknown issue ID." }
    return review.issues.mapNotNull { issue ->
        val replacement = acceptedReplacements[issue.id] ?: return@mapNotNull null
        // Blank text and text equal to the original are never among the choices, so they are
        // rejected here.
        require(replacement in issue.choices) {
            "The selected spelling suggestion is not part of issue ${issue.id}."
        }
        AcceptedSpellcheckChange(
            issue = issue,
            replacement = replacement,
        )
    }
}
