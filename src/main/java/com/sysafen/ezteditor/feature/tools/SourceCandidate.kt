package com.sysafen.ezteditor.feature.tools

internal data class SourceCandidate(
    val displayName: String,
    val mimeType: String?,
    val sizeBytes: Long?,
    val readable: Boolean,
    val signature: ContentSignature
)
