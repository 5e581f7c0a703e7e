package com.sysafen.ezteditor.core.engine

/**
 * A named table on a sheet: its name, its bounds (r1, c1)..(r2, c2) and
 * the number of header and total rows.
 */
data class SheetTableInfo(
    val name: String,
    val r1: Int,
    val c1: Int,
    val r2: Int,
    val c2: Int,
    val headerRows: Int = 1,
    val totalRows: Int = 0,
)
