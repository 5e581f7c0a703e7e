package com.welvelin.draw.draw_option

import com.welvelin.draw.draw_option.data.PaintOption

/*
 * How one line type sets up the [PaintOption] it draws with. Each update touches one aspect of the
 * paint; a line type overrides the aspects that make it look different and hands the rest to
 * [BaseDrawOptionStrategy].
 */
internal interface DrawOptionStrategy {

    /** Sets the paint's alpha for this line type. */
    fun updateAlpha(paintOption: PaintOption)

    /** Sets the brush colour (ARGB). */
    fun updateBrushColor(paintOption: PaintOption, color: Int)

    /** Sets style, cap and join of the stroke. */
    fun updateStrokeStyle(paintOption: PaintOption)

    /** Sets the stroke width from the brush size. */
    fun updateBrushSize(paintOption: PaintOption, brushSize: Float)

    /** Sets the path effect; line types whose effect depends on the size need [brushSize]. */
    fun updatePathEffect(paintOption: PaintOption, brushSize: Float?)

    /** Sets the transfer mode, and with it the size where the mode needs one. */
    fun updateXferMode(paintOption: PaintOption, brushSize: Float)
}
