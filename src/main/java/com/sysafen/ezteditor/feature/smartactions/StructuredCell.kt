/*
 * One table cell at a row and column, spanning one cell by default.
 */
package com.sysafen.ezteditor.feature.smartactions

data class StructuredCell(
    val row: Int,
    val column: Int,
    val text: String,
    val columnSpan: Int = 1,
    val rowSpan: Int = 1,
)
