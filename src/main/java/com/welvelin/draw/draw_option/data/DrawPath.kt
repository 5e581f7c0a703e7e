package com.welvelin.draw.draw_option.data

import android.graphics.Path

/*
 * A [Path] with the BrushType that is used during the drawing operation,
 * plus an optional [coordPair].
 */
data class DrawPath(
    val brushType: BrushType = BrushType.NORMAL,
    var coordPair: Pair<Float, Float>? = null
): Path()
