package com.welvelin.draw.draw_option.data

import android.graphics.Paint

/*
 * [PaintOption] holds the [Paint] that is updated by the [DrawOptionStrategy] functions.
 */
data class PaintOption(
    val paint: Paint,
    var imageRes: Int? = 0,
    var strokeWidthBias: Float = 0f,
)
