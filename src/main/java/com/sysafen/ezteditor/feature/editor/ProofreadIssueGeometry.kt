package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewIssue

/** A proofread issue together with its highlight rects. */
data class ProofreadIssueGeometry(
    val issue: SpellcheckReviewIssue,
    val rects: FloatArray,
)
