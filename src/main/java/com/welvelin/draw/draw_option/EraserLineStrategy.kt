/*
 * Sets up an eraser stroke: all updates go to the base strategy except the transfer mode, which
 * also applies the brush size and then switches the paint to clear what it draws over.
 */
package com.welvelin.draw.draw_option

import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.welvelin.draw.draw_option.data.PaintOption

internal class EraserLineStrategy(
    private val baseStrategy: BaseDrawOptionStrategy
): DrawOptionStrategy {

    override fun updateXferMode(
        paintOption: PaintOption,
        brushSize: Float
    ) {
        // Size is applied through the base size update, not the base transfer-mode update, before
        // the mode is replaced.
        baseStrategy.updateBrushSize(paintOption, brushSize)
        paintOption.apply {
            // CLEAR writes transparent pixels wherever the stroke passes, erasing earlier drawing
            // on the target.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    override fun updateAlpha(paintOption: PaintOption) {
        baseStrategy.updateAlpha(paintOption)
    }

    override fun updateBrushColor(
        paintOption: PaintOption,
        color: Int
    ) {
        baseStrategy.updateBrushColor(paintOption, color)
    }

    override fun updateBrushSize(
        paintOption: PaintOption,
        brushSize: Float
    ) {
        baseStrategy.updateBrushSize(paintOption, brushSize)
    }

    override fun updatePathEffect(paintOption: PaintOption, brushSize: Float?) {
        baseStrategy.updatePathEffect(paintOption, brushSize)
    }

    override fun updateStrokeStyle(paintOption: PaintOption) {
        baseStrategy.updateStrokeStyle(paintOption)
    }
}
