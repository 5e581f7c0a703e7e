/*
 * Records one operation's output, exchanged JSON, counts, issues and server name.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DocxAiDemoResult(
    val operation: DocumentTextOperation,
    val outputBytes: ByteArray,
    val requestJson: String,
    val responseJson: String,
    val segmentCount: Int,
    val changedSegmentCount: Int,
    val spellingIssues: List<DocumentSpellingIssue>,
    val server: String
)
