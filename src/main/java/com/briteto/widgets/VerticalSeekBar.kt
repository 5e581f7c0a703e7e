/*
 * Shows a seek bar upright by swapping width and height when measuring and resizing, and by
 * rotating the canvas -90 degrees when drawing. Touch is handled here rather than by the
 * superclass: down, move and up each set progress from the touch's y, with the top meaning max,
 * and report it to seekBarChangeListener, which setOnSeekBarChangeListener fills instead of the
 * superclass listener.
 */
package com.briteto.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent

import ui.TintSeekBar

class VerticalSeekBar(context: Context, attrs: AttributeSet?) : TintSeekBar(context, attrs) {

  @JvmField var seekBarChangeListener: OnSeekBarChangeListener? = null

  override fun onDraw(c: Canvas) {
    c.rotate(-90f)
    // After the -90 degree rotation the content lies above the view, and shifting x by -height
    // brings it back into view.
    c.translate(-height.toFloat(), 0f)
    super.onDraw(c)
  }

  @Synchronized override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(heightMeasureSpec, widthMeasureSpec)
    setMeasuredDimension(measuredHeight, measuredWidth)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(h, w, oldh, oldw)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!this.isEnabled) {
      return false
    }

    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        seekBarChangeListener?.onStartTrackingTouch(this)
        // With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75.
        progress = max - (max * event.y / this.height).toInt()
        super.onSizeChanged(height, width, 0, 0)
        seekBarChangeListener?.onProgressChanged(this, progress, true)
      }

      MotionEvent.ACTION_UP -> {
        progress = max - (max * event.y / this.height).toInt()
        super.onSizeChanged(height, width, 0, 0)
        seekBarChangeListener?.onProgressChanged(this, progress, true)
        seekBarChangeListener?.onStopTrackingTouch(this)
      }

      MotionEvent.ACTION_MOVE -> {
        progress = max - (max * event.y / this.height).toInt()
        super.onSizeChanged(height, width, 0, 0)
        seekBarChangeListener?.onProgressChanged(this, progress, true)
      }
    }
    return true
  }

  override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
    seekBarChangeListener = listener
  }
}
