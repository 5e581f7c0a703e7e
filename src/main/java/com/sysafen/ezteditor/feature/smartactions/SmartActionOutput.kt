/*
 * Holds a file a smart action produced, given by path, name and MIME type; summary, details,
 * inline text, server id, spelling issues and review default to empty or null.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartActionOutput(
    val absolutePath: String,
    val displayName: String,
    val mimeType: String,
    val actionId: SmartActionId,
    val resultSummary: String = "",
    val resultDetails: List<String> = emptyList(),
    val inlineContent: String = "",
    val serverDocumentId: String = "",
    val spellingIssues: List<SmartSpellingIssue> = emptyList(),
    val spellcheckReview: SpellcheckReviewSession? = null
)
