package com.sysafen.ezteditor.feature.editor

/**
 * Returns the vertical range (top, bottom), padded by 4, to redraw when positions and block
 * rects are unchanged within the tolerance; null when a local redraw is not possible.
 */
fun localWordDirtyRange(
    enabled: Boolean,
    locked: Boolean,
    previousPosition: Float,
    currentPosition: Float,
    previousBlockRect: FloatArray,
    currentBlockRect: FloatArray,
    verticalTolerance: Float = 0.5f
): FloatArray? {
    if (!enabled || locked || previousBlockRect.size < 4 || currentBlockRect.size < 4) return null
    if (kotlin.math.abs(previousPosition - currentPosition) >= verticalTolerance) return null

    for (i in 0 until 4) {
        // NaN compares false against the tolerance, so without this check a NaN rect would pass as
        // unchanged.
        if (!previousBlockRect[i].isFinite() || !currentBlockRect[i].isFinite()) return null
        if (kotlin.math.abs(previousBlockRect[i] - currentBlockRect[i]) >= verticalTolerance) return null
    }

    // Index 1 is top and index 3 is height, so top 10 and height 20 give 6 to 34.
    return floatArrayOf(
        (minOf(previousBlockRect[1], currentBlockRect[1]) - 4f),
        (maxOf(previousBlockRect[1] + previousBlockRect[3], currentBlockRect[1] + currentBlockRect[3]) + 4f)
    )
}
