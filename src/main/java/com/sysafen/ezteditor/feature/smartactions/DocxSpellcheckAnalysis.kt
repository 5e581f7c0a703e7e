/*
 * Captures one document revision's spellcheck exchange: JSON, segment count, server and review
 * issues.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DocxSpellcheckAnalysis(
    val documentId: String,
    val revision: Long,
    val requestJson: String,
    val responseJson: String,
    val segmentCount: Int,
    val server: String,
    val issues: List<SpellcheckReviewIssue>
)
