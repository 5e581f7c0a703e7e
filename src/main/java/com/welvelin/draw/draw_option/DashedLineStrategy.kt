/*
 * Sets up a dashed stroke: every update goes to the base strategy except the path effect, which is
 * rebuilt from the current brush size.
 */
package com.welvelin.draw.draw_option

import com.welvelin.draw.draw_option.data.PaintOption
import com.welvelin.draw.path_effect.LineDashPathEffect

internal class DashedLineStrategy(
    private val baseStrategy: BaseDrawOptionStrategy
): DrawOptionStrategy {

    override fun updateBrushSize(
        paintOption: PaintOption,
        brushSize: Float
    ) {
        baseStrategy.updateBrushSize(paintOption, brushSize)
        // A brush size change also rebuilds the dash effect, so the pattern always comes from the
        // newest size.
        updatePathEffect(paintOption, brushSize)
    }

    override fun updatePathEffect(paintOption: PaintOption, brushSize: Float?) {
        // requireNotNull throws IllegalArgumentException when brushSize is null, so callers must
        // pass a size here even though the parameter type allows null.
        paintOption.paint.pathEffect = LineDashPathEffect(requireNotNull(brushSize))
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


    override fun updateStrokeStyle(paintOption: PaintOption) {
        baseStrategy.updateStrokeStyle(paintOption)
    }

    override fun updateXferMode(paintOption: PaintOption, brushSize: Float) {
        baseStrategy.updateXferMode(paintOption, brushSize)
    }
}
