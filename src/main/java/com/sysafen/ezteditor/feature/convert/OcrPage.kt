package com.sysafen.ezteditor.feature.convert

/** The OCR result of one PDF page: its size in points and its text blocks (empty when not recognised). */
data class OcrPage(
    val wPt: Float,
    val hPt: Float,
    val blocks: List<OcrBlock>,
)
