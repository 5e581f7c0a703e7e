package com.sysafen.ezteditor.feature.smartactions

/** A spelling issue the user accepted, with the suggestion chosen to replace it. */
data class AcceptedSpellcheckChange(
    val issue: SpellcheckReviewIssue,
    val replacement: String,
)
