package com.sysafen.ezteditor.feature.editor

/**
 * How to draw the last rendered frame while a zoom animates: scale it by [scale] and move it by
 * ([translateX], [translateY]) view pixels, until tiles at the new zoom are ready.
 */
data class ZoomSnapshotTransform(
    val scale: Float,
    val translateX: Float,
    val translateY: Float,
)
