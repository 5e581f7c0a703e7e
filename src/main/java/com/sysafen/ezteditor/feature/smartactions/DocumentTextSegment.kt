/*
 * Immutable segment record pairing an id and source hash with its text.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DocumentTextSegment(
    val id: String,
    val sourceHash: String,
    val text: String
)
