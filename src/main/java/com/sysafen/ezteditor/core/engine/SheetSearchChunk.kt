package com.sysafen.ezteditor.core.engine

/** Displayed text of one non-empty cell: 0-based [sheet], [row] and [col]. */
data class SheetSearchChunk(val sheet: Int, val row: Int, val col: Int, val text: String)
