/*
 * Sets up a chisel-tip stroke: size, path effect and transfer mode go to the base strategy, while
 * alpha, cap and join are fixed here.
 */
package com.welvelin.draw.draw_option

import android.graphics.Paint
import com.welvelin.draw.draw_option.data.PaintOption

internal class ChiselTipLineStrategy(
    private val baseStrategy: BaseDrawOptionStrategy
): DrawOptionStrategy {

    override fun updateAlpha(paintOption: PaintOption) {
        paintOption.apply {
            // Paint alpha runs from 0 to 255, so 80 leaves the stroke partly transparent.
            paint.alpha = 80
        }
    }

    override fun updateBrushColor(
        paintOption: PaintOption,
        color: Int
    ) {
        baseStrategy.updateBrushColor(paintOption, color)
        // Runs after the base color step, so the final alpha is 80 whatever that step left.
        updateAlpha(paintOption)
    }

    override fun updateStrokeStyle(paintOption: PaintOption) {
        // Sets only cap and join, without calling the base, so other stroke settings stay
        // unchanged.
        paintOption.paint.apply {
            strokeCap = Paint.Cap.SQUARE
            strokeJoin = Paint.Join.BEVEL
        }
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

    override fun updateXferMode(
        paintOption: PaintOption,
        brushSize: Float
    ) {
        baseStrategy.updateXferMode(paintOption, brushSize)
    }
}
