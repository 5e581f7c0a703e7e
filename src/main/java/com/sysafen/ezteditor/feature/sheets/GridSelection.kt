package com.sysafen.ezteditor.feature.sheets

/**
 * A rectangular cell selection on the current sheet, 0-based and inclusive: rows [r1]..[r2],
 * columns [c1]..[c2], with the anchor cell ([anchorR], [anchorC]) the user started from (the
 * active cell that the formula bar edits). The default is the single cell A1.
 */
data class GridSelection(
    val r1: Int = 0,
    val c1: Int = 0,
    val r2: Int = r1,
    val c2: Int = c1,
    val anchorR: Int = r1,
    val anchorC: Int = c1,
    /** Increments when a repair replaces the selection, so late repairs for an older one are dropped. */
    val repairEpoch: Int = 0,
) {
    /** True when one cell is selected. */
    val single: Boolean get() = r1 == r2 && c1 == c2

    /** The active cell's row and column: the anchor. */
    val activeRow: Int get() = anchorR
    val activeCol: Int get() = anchorC

    companion object {
        /**
         * The selection of the rectangle between two corners given in any order, anchored at its
         * top-left cell: of(3, 2, 1, 0) is rows 1..3, columns 0..2, anchor (1, 0).
         */
        @JvmStatic
        fun of(r1: Int, c1: Int, r2: Int, c2: Int): GridSelection {
            val top = minOf(r1, r2)
            val left = minOf(c1, c2)
            return GridSelection(top, left, maxOf(r1, r2), maxOf(c1, c2), top, left)
        }
    }
}
