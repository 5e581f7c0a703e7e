/*
 * Carries a column's sheet, header, row span, numeric ratio and optional table name.
 */
package com.sysafen.ezteditor.feature.sheets

internal data class FormulaColumnSource(
    val sheetIndex: Int,
    val column: Int,
    val header: String,
    val startRow: Int,
    val endRow: Int,
    val numericRatio: Float,
    val tableName: String? = null,
)
