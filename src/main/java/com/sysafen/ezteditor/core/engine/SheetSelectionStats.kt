package com.sysafen.ezteditor.core.engine

/**
 * Statistics of a selected range for the status line: [count] non-empty cells, and the [sum],
 * average [avg], [min] and [max] of its numeric cells (all 0 when none is numeric).
 */
data class SheetSelectionStats(
    val count: Long = 0L,
    val sum: Double = 0.0,
    val avg: Double = 0.0,
    val min: Double = 0.0,
    val max: Double = 0.0,
) {
    companion object {
        /** Reads the engine's [count, sum, avg, min, max]; fewer than five values give no stats. */
        fun from(values: DoubleArray): SheetSelectionStats =
            if (values.size < 5) SheetSelectionStats()
            else SheetSelectionStats(values[0].toLong(), values[1], values[2], values[3], values[4])
    }
}
