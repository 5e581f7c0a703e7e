/*
 * Draws a prototype icon's shapes from geometry(icon) into any bounds. The path strings are parsed
 * once, at construction. Each draw scales the 24-unit space to the shorter side of the bounds,
 * centres it and can mirror it. It then paints paths, circles and rounded rectangles in that
 * order, all with one shared paint, which alpha and colour filter changes also go to before a
 * redraw.
 */
package com.sysafen.ezteditor.core.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.graphics.PathParser

/**
 * Draws a [WebPrototypeIcon] from its [geometry] as line art in [tint], scaled from the icon's
 * 24 x 24 space to the drawable's bounds. [filled] fills the shapes instead of stroking them;
 * [strokeWidth] 0 uses the default 1.8 units; [mirror] flips the icon horizontally (for
 * right-to-left layouts).
 */
class WebPrototypeIconDrawable(
    icon: WebPrototypeIcon,
    tint: Int,
    private val filled: Boolean = false,
    strokeWidth: Float = 0f,
    private val mirror: Boolean = false,
) : Drawable() {
    private val geometry = geometry(icon)
    private val paths: List<Path> = geometry.paths.map { PathParser.createPathFromPathData(it) }
    /**
     * A width of 0 or below falls back to 1.8. The width is in icon units, so it grows with the
     * drawn size.
     */
    private val stroke = if (strokeWidth > 0f) strokeWidth else DEFAULT_STROKE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = tint
        style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        // The shorter side sets the scale so the square icon fits. For 48 x 32 px bounds the scale
        // is 32/24 = 1.33, and the 32 px square is centred 8 px in from the left.
        val scale = minOf(b.width(), b.height()) / VIEWPORT
        canvas.save()
        canvas.translate(b.exactCenterX() - VIEWPORT * scale / 2f, b.exactCenterY() - VIEWPORT * scale / 2f)
        canvas.scale(scale, scale)
        // Mirrors about the icon's centre (12, 12) after scaling, so the flipped icon stays in the
        // same square.
        if (mirror) canvas.scale(-1f, 1f, VIEWPORT / 2f, VIEWPORT / 2f)
        paint.strokeWidth = stroke
        paths.forEach { canvas.drawPath(it, paint) }
        geometry.circles.forEach { canvas.drawCircle(it.cx, it.cy, it.r, paint) }
        geometry.rects.forEach {
            rect.set(it.left, it.top, it.right, it.bottom)
            canvas.drawRoundRect(rect, it.rx, it.rx, paint)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        const val VIEWPORT = 24f
        const val DEFAULT_STROKE = 1.8f
    }
}
