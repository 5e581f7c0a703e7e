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

/** [dp] called with the context as its first argument, as the smart-action views write it. */
@JvmName("dpFor")
internal fun dp(context: Context, value: Float): Int = context.dp(value)

internal fun rounded(color: Int, radius: Float, strokeColor: Int? = null, strokeWidth: Int = 1) =
    GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = radius
        if (strokeColor != null) setStroke(strokeWidth, strokeColor)
    }

/** [rounded] with the radius in whole pixels, as [dp] gives it. */
internal fun rounded(color: Int, radius: Int, strokeColor: Int? = null, strokeWidth: Int = 1) =
    rounded(color, radius.toFloat(), strokeColor, strokeWidth)

internal fun android.content.Context.smartColor(@ColorRes color: Int): Int =
    ContextCompat.getColor(this, color)

/** [smartColor] called with the context as its first argument, as the smart-action views write it. */
@JvmName("smartColorFor")
internal fun smartColor(context: Context, @ColorRes color: Int): Int = context.smartColor(color)

internal fun roundedTop(color: Int, radius: Float) = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    setColor(color)
    // Pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners are
    // rounded.
    cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
}
