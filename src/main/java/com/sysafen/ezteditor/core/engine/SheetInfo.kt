/*
 * Per-sheet summary whose defaults describe a visible, unprotected sheet named Sheet1 with zero
 * sizes and no tables.
 */
package com.sysafen.ezteditor.core.engine

data class SheetInfo(
    val name: String = "Sheet1",
    val maxRow: Int = 0, val maxCol: Int = 0,
    val cellCount: Int = 0,
    val freezeR: Int = 0, val freezeC: Int = 0,
    val `protected`: Boolean = false,
    val state: String = "visible",
    val tables: List<SheetTableInfo> = emptyList()
)
