package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Truncates toward zero, so 1.5dp at density 1.0 gives 1px.
 */
internal fun android.content.Context.dp(value: Float): Int =
    (value * resources.displayMetrics.density).toInt()

internal fun rounded(color: Int, radius: Float, strokeColor: Int? = null, strokeWidth: Int = 1) =
    GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = radius
        if (strokeColor != null) setStroke(strokeWidth, strokeColor)
    }

internal fun android.content.Context.smartColor(@ColorRes color: Int): Int =
    ContextCompat.getColor(this, color)

internal fun roundedTop(color: Int, radius: Float) = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    setColor(color)
    // Pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners are
    // rounded.
    cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
}
