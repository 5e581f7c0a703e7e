/*
 * Draws the current page number centered on a thumb that the user drags vertically inside its
 * parent. The thumb can travel the parent's height minus its own. Touch handling moves the view's
 * y, then derives a page in 1..pageCount and a 0..1 fraction from that y. The fraction goes to
 * onProgressChanged, and the other callbacks report when a drag starts and ends and when either
 * edge is reached. The setProgress overloads place the thumb from code.
 */
package com.briteto.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class CustomVerticalMovableView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var onEndScroll:(()->Unit)?=null
    var onStartScroll:(()->Unit)?=null
    var onBottomReached:(()->Unit)?=null
    var onTopReached:(()->Unit)?=null
    var onProgressChanged:((Float)->Unit)? = null
    /**
     * Gates onProgressChanged; setProgress(Int) clears it so that a move made from code is not
     * reported back, and every handled touch event sets it again.
     */
    var passProgressListener: Boolean = true

    var pageCount:Int = 100
        set(value) {
        field = value
        // Only redraws; the shown page is not re-clamped to the new count.
        updateProgressText(currentPage)
    }
    private var currentPage: Int = 1
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 48f
        textAlign = Paint.Align.CENTER
    }

    private fun updateProgress(progress: Float) {
        synchronized(this) {
            // Page from the y fraction: with pageCount 100, parent height 1100 and thumb height
            // 100, y 500 gives 0.5, so page 51; y 1000 gives 101, clamped to 100.
            val toPageCount = (pageCount * (y / ((parent as View).height - height))).toInt() + 1
            currentPage = if (pageCount < 1) 1 else toPageCount.coerceIn(1, pageCount)
            if (passProgressListener) {
                onProgressChanged?.invoke(y / ((parent as View).height - height))
            }
            invalidate()
        }
    }

    private fun updateProgressText(currentPage: Int) {
        this.currentPage = currentPage
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text:String = currentPage.toString()
        val xPos = width / 2f
        val yPos = height / 2f - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, xPos, yPos, paint)
    }

    private var dY: Float = 0f

    init {
        isEnabled = false
        setPadding(10, 10, 10, 10)
    }

    override fun onTouchEvent(event: MotionEvent) : Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Offset between the view's top and the finger's screen position, so the thumb
                // keeps its grab point while it moves.
                dY = y - event.rawY
                passProgressListener = true
                onStartScroll?.invoke()
            }

            MotionEvent.ACTION_UP -> {
                passProgressListener = true
                onEndScroll?.invoke()
            }

            MotionEvent.ACTION_MOVE -> {
                passProgressListener = true

                val newY = event.rawY + dY
                if (newY in 0f..(parent as View).height - height.toFloat()) {
                    y = newY
                    updateProgress(abs(y - event.y))
                } else if (newY <= 0) {
                    y = 0f
                    updateProgress(0f)
                    onTopReached?.invoke()
                } else if (newY + height >= (parent as View).height){
                    y = (parent as View).height.toFloat() - height
                    updateProgress(abs(y - event.y))
                    // After the listener has seen fraction 1, this snaps the thumb to the last
                    // page through the Int overload, which also silences the listener until the
                    // next touch event.
                    setProgress(pageCount)
                    onBottomReached?.invoke()
                }
            }
            else -> return false
        }
        return true
    }

    fun setProgress(progress: Float){
        this.y = ((parent as View).height - height) * progress
        val toPageCount = (pageCount * (y / ((parent as View).height - height))).toInt() + 1
        currentPage = if (pageCount < 1) 0 else toPageCount.coerceIn(1, pageCount)
        invalidate()
    }

    // Moves the thumb to the given zero-based page without notifying the progress listener.
    fun setProgress(progress: Int){
        if(pageCount<1) return
        try{
            passProgressListener = false

            // Zero-based index, clamped to the last page.
            val currentPage = progress.coerceIn(0, pageCount-1)

            val container : View = parent as View

            val yOffsetMax:Float = container.height.toFloat() - height

            // Example: pageCount 100 and index 49 place the thumb at 49/99 of the travel range and
            // display page 50.
            val yOffset = if (pageCount > 1) currentPage / (pageCount-1).toFloat() * yOffsetMax else 0f
            this.y = yOffset

            this.currentPage = currentPage + 1
            invalidate()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
