package com.welvelin.draw.path_effect

import android.graphics.DashPathEffect

/*
 * Dashes scaled to the brush: each dash is three brush sizes long and each gap two, so thick and
 * thin dashed lines look alike. A size of 10 gives 30 px dashes with 20 px gaps.
 */
class LineDashPathEffect(brushSize: Float) : DashPathEffect(
    floatArrayOf(brushSize.coerceAtLeast(1f) * 3f, brushSize.coerceAtLeast(1f) * 2f),
    0f,
)
