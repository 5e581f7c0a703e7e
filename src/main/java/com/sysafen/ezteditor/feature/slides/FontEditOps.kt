package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideShapeInfo

/**
 * Reads whether a text style is set on a shape, for the bold, italic, strike and underline
 * toggles: each toggle turns its style off when it is set and on otherwise.
 */
object FontEditOps {
    fun setBold(info: SlideShapeInfo): Boolean = info.bold
    fun setItalic(info: SlideShapeInfo): Boolean = info.italic
    fun setStrike(info: SlideShapeInfo): Boolean = info.strike
    fun setUnderline(info: SlideShapeInfo): Boolean = info.underline
}
