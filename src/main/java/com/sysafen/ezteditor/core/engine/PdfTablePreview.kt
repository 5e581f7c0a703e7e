package com.sysafen.ezteditor.core.engine

/**
 * A table the engine found in a PDF: its [index] in the analysis (the id used to select it),
 * the 0-based [page] it sits on, its 1-based [number] on that page, its size and a sample of
 * its [cells].
 */
data class PdfTablePreview(
    val index: Int,
    val page: Int,
    val number: Int,
    val rows: Int,
    val columns: Int,
    val cells: List<PdfTableCellPreview>,
)
