/*
 * Shows a value as a bottom-up fill inside a rounded box and sets that value from touches. The
 * value setter clamps and invalidates, so a touch and a call from outside both redraw. onDraw
 * reads value and max again on every frame.
 */
package com.synedor.documentreader.wordoffice

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical slider drawn as a rounded box filled from the bottom up to its value, as the reader
 * screens show for brightness. Dragging up or down sets the value between 0 and [max].
 */
class BoxedVertical @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var max: Int = 100

    /** The current value, 0..[max]. */
    var value: Int = 50
        set(v) {
            // With max 100, setting 130 stores 100 and setting -5 stores 0. Changing max later
            // does not re-clamp a value already stored.
            field = v.coerceIn(0, max)
            invalidate()
        }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(80, 0, 0, 0) }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val box = RectF()
    private val fill = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = width / 4f
        box.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(box, radius, radius, boxPaint)
        // height * value is an Int product before the float division. With height 200, value 25
        // and max 100, top is 200 - 50 = 150, so the lowest 50 px are filled.
        val top = height - height * value / max.toFloat()
        fill.set(0f, top, width.toFloat(), height.toFloat())
        // Clipping to the fill and then drawing the whole rounded box gives the fill the box's
        // rounded bottom corners and a straight top edge.
        canvas.save()
        canvas.clipRect(fill)
        canvas.drawRoundRect(box, radius, radius, fillPaint)
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A zero height would divide by zero in the value formula below.
        if (!isEnabled || height == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // This keeps a scrolling parent from taking the drag over.
                parent?.requestDisallowInterceptTouchEvent(true)
                // y counts down from the top, so it is flipped. At y 50 in a height of 200 with
                // max 100, the value is 150 / 200 * 100 = 75. Touches above or below the view are
                // clamped by the setter.
                value = ((height - event.y) / height * max).toInt()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
