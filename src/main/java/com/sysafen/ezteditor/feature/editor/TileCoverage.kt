package com.sysafen.ezteditor.feature.editor

/**
 * One rendered tile the document view holds: its grid cell ([col], [row]) at [rasterScale], and
 * the document [generation] it was drawn for, so stale tiles can be told from current ones.
 */
data class TileCoverage(
    val col: Int,
    val row: Int,
    val rasterScale: Float,
    val generation: Int,
)
