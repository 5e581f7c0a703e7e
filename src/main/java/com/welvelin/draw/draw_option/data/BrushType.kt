package com.welvelin.draw.draw_option.data

/*
 * What a stroke does to the drawing: NORMAL paints with the brush colour, ERASER clears the
 * pixels it passes over. Each [DrawPath] keeps the type it was drawn with, so undo and redo replay
 * it the same way.
 */
enum class BrushType {
    NORMAL,
    ERASER,
}
