package com.sysafen.ezteditor.core.engine

/** One cell of a detected PDF table, by 0-based [row] and [column], with its text. */
data class PdfTableCellPreview(
    val row: Int,
    val column: Int,
    val text: String,
)
