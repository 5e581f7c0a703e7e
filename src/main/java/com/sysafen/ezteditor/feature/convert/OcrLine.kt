package com.sysafen.ezteditor.feature.convert

/** One recognised text line, with its box in page points. */
data class OcrLine(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val text: String,
) {
    /** The box as OcrIrWriter writes it: x0, y0, x1, y1. */
    val x0: Float get() = left
    val y0: Float get() = top
    val x1: Float get() = right
    val y1: Float get() = bottom
}
