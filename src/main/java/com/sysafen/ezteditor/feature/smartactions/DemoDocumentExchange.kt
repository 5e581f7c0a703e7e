/*
 * Pairs the raw request and response JSON with the parsed response and replacements.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DemoDocumentExchange(
    val requestJson: String,
    val responseJson: String,
    val response: DocumentTextResponse,
    val replacements: List<WriterSegmentReplacement>,
)
