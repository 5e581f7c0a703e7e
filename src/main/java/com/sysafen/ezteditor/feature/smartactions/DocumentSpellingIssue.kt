/*
 * Holds one spelling finding: its byte range, original text, proposed replacement, message, and
 * optional suggestions and context.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DocumentSpellingIssue(
    val id: String,
    val startByte: Int,
    val endByte: Int,
    val original: String,
    val replacement: String,
    val message: String,
    val type: String = "",
    val rule: String = "",
    val suggestions: List<String> = emptyList(),
    val context: String = ""
)
