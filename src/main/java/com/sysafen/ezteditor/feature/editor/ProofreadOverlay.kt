package com.sysafen.ezteditor.feature.editor

/** Drawing state for one proofread issue's highlight. */
data class ProofreadOverlay(
    val issueId: String,
    val rects: FloatArray,
    val decision: ProofreadDecision,
    val active: Boolean,
    val replacement: String,
    val orderFraction: Float,
)
