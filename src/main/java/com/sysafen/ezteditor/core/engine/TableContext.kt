package com.sysafen.ezteditor.core.engine

/**
 * Table context at the caret: position in the table, grid size and cell/table formatting.
 */
data class TableContext(
    val top: Int,
    val row: Int,
    val column: Int,
    val rowCount: Int,
    val columnCount: Int,
    val regularGrid: Boolean,
    val cellFill: Int = 0,
    val verticalAlign: Int = 0,
    val tableAlign: Int = 0,
    val bordersVisible: Boolean = true,
    val repeatHeader: Boolean = false
) {
    companion object {
        /** Builds a context from an int vector; null when it has fewer than 6 values or a negative row/column. */
        fun from(values: IntArray): TableContext? = values.takeIf { it.size >= 6 && it[1] >= 0 && it[2] >= 0 }?.let {
            // Values past index 5 are optional. A 6-value vector gives no fill, zero alignments,
            // visible borders and no repeated header, because only bordersVisible defaults to 1
            // when missing.
            TableContext(
                top = it[0], row = it[1], column = it[2],
                rowCount = it[3], columnCount = it[4], regularGrid = it[5] != 0,
                cellFill = it.getOrElse(6) { 0 },
                verticalAlign = it.getOrElse(7) { 0 },
                tableAlign = it.getOrElse(8) { 0 },
                bordersVisible = it.getOrElse(9) { 1 } != 0,
                repeatHeader = it.getOrNull(10)?.let { v -> v != 0 } ?: false
            )
        }
    }
}
