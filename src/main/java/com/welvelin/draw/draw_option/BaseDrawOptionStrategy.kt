package com.welvelin.draw.draw_option

import android.graphics.Paint
import com.welvelin.draw.draw_option.data.PaintOption

/*
 * The plain pen: an opaque, round-capped stroke of the brush colour with no path effect, drawn
 * over what is there. The other line types build on it.
 */
internal class BaseDrawOptionStrategy : DrawOptionStrategy {

    override fun updateAlpha(paintOption: PaintOption) {
        paintOption.paint.alpha = 255
    }

    override fun updateBrushColor(paintOption: PaintOption, color: Int) {
        // Setting the colour also sets its alpha, so the line type's alpha is applied after it.
        paintOption.paint.color = color
    }

    override fun updateStrokeStyle(paintOption: PaintOption) {
        paintOption.paint.apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    override fun updateBrushSize(paintOption: PaintOption, brushSize: Float) {
        // The bias widens (or narrows) every size of a line type by the same amount.
        paintOption.paint.strokeWidth = (brushSize + paintOption.strokeWidthBias).coerceAtLeast(0f)
    }

    override fun updatePathEffect(paintOption: PaintOption, brushSize: Float?) {
        paintOption.paint.pathEffect = null
    }

    override fun updateXferMode(paintOption: PaintOption, brushSize: Float) {
        paintOption.paint.xfermode = null
    }
}
