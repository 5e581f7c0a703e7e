/*
 * Carries a segment's result text plus spelling issues, empty unless given.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DocumentTextResultSegment(
    val id: String,
    val sourceHash: String,
    val text: String,
    val issues: List<DocumentSpellingIssue> = emptyList()
)
