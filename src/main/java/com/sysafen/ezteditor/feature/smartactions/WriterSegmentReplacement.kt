/*
 * Pairs a segment binding with its replacement text and spelling issues.
 */
package com.sysafen.ezteditor.feature.smartactions

data class WriterSegmentReplacement(
    val binding: WriterSegmentBinding,
    val text: String,
    val issues: List<DocumentSpellingIssue>,
)
