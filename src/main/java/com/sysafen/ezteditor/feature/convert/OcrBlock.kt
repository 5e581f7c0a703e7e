/*
 * Holds one OCR text block: its rectangle and its lines.
 */
package com.sysafen.ezteditor.feature.convert

/**
 * OcrIrWriter writes x0, y0, x1 and y1 in this order, then lines.size as an int16.
 */
data class OcrBlock(val x0: Float, val y0: Float, val x1: Float, val y1: Float,
                    val lines: List<OcrLine>)
