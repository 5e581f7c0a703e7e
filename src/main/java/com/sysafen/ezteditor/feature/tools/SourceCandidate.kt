/*
 * Metadata for a picked source, where MIME type and size may be unknown.
 */
package com.sysafen.ezteditor.feature.tools

data class SourceCandidate(
    val displayName: String,
    val mimeType: String?,
    val sizeBytes: Long?,
    val readable: Boolean,
    val signature: ContentSignature
)
