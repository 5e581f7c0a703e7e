/*
 * Pairs the corrected text with the spelling issues found while producing it.
 */
package com.sysafen.ezteditor.feature.smartactions

internal data class DemoProofreadResult(
    val text: String,
    val issues: List<DocumentSpellingIssue>
)
