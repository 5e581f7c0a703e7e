package com.sysafen.ezteditor.core.engine

/** A find match in a cell, covering characters [start] until [end] of its text, with a [preview]. */
data class SheetSearchMatch(
    val sheet: Int,
    val row: Int,
    val col: Int,
    val start: Int,
    val end: Int,
    val preview: String,
)
