/*
 * Holds one immutable snapshot of a proofreading pass: the session's issues, per-issue decisions
 * and chosen replacements keyed by issue id, and the index of the issue in focus. Any id with no
 * recorded decision counts as pending. That rule feeds every count, so accepted plus ignored plus
 * pending always equals the number of issues. overlays() turns the measured geometries into draw
 * descriptors carrying that same state.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewIssue
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewSession

data class ProofreadReviewState(
    val review: SpellcheckReviewSession,
    val geometries: List<ProofreadIssueGeometry> = emptyList(),
    val decisions: Map<String, ProofreadDecision> = emptyMap(),
    val replacements: Map<String, String> = emptyMap(),
    val activeIndex: Int = 0,
    val loading: Boolean = true,
    val applying: Boolean = false,
    val exporting: Boolean = false
) {
    val activeGeometry: ProofreadIssueGeometry? get() = geometries.getOrNull(activeIndex)
    /**
     * Falls back to the session's issue at the same index when no geometry exists there, for
     * example while geometries is still empty during loading.
     */
    val activeIssue: SpellcheckReviewIssue? get() = activeGeometry?.issue ?: review.issues.getOrNull(activeIndex)
    val acceptedCount: Int get() = review.issues.count { decision(it.id) == ProofreadDecision.ACCEPTED }
    val ignoredCount: Int get() = review.issues.count { decision(it.id) == ProofreadDecision.IGNORED }
    val pendingCount: Int get() = review.issues.count { decision(it.id) == ProofreadDecision.PENDING }
    val reviewedCount: Int get() = acceptedCount + ignoredCount

    fun decision(issueId: String): ProofreadDecision =
        decisions[issueId] ?: ProofreadDecision.PENDING

    fun replacement(issue: SpellcheckReviewIssue): String =
        replacements[issue.id] ?: issue.choices.firstOrNull().orEmpty()

    fun overlays(): List<ProofreadOverlay> {
        // With 5 geometries the divisor is 4, so the fractions run 0, 0.25, 0.5, 0.75 and 1. With
        // one or zero geometries the divisor is clamped to 1, which avoids division by zero and
        // gives a single overlay fraction 0.
        val denom = (geometries.size - 1).coerceAtLeast(1).toFloat()
        return geometries.mapIndexed { index, geometry ->
            ProofreadOverlay(
                issueId = geometry.issue.id,
                rects = geometry.rects,
                decision = decision(geometry.issue.id),
                active = index == activeIndex,
                replacement = replacement(geometry.issue),
                orderFraction = index / denom
            )
        }
    }
}
