package com.sysafen.ezteditor.feature.convert

/**
 * One sheet offered for PDF export: its 0-based [index], size, visibility [state] as the
 * workbook stores it ("visible", "hidden", "veryHidden") and whether the user picked it.
 */
data class OfficeSheetChoice(
    val index: Int,
    val name: String,
    val rowCount: Int,
    val colCount: Int,
    val state: String,
    val selected: Boolean,
) {
    /** True for any state other than "visible". */
    val hidden: Boolean get() = !state.equals("visible", ignoreCase = true)

    /** Rows in use, as the screen labels it. */
    val rows: Int get() = rowCount

    /** Columns in use, as the screen labels it. */
    val columns: Int get() = colCount

    /** The visibility state as the workbook stores it; the same as [state]. */
    val visibility: String get() = state
}
