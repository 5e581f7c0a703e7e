/*
 * Turns a flat float array of grid metrics into a typed snapshot, converting the freeze and
 * maximum row and column slots to integers.
 */
package com.sysafen.ezteditor.core.engine

/** Grid metrics snapshot. */
data class GridInfo(
    val gridW: Float = 0f,
    val gridH: Float = 0f,
    val defColW: Float = 64f,
    val defRowH: Float = 20f,
    val freezeR: Int = 0,
    val freezeC: Int = 0,
    val freezeXpx: Float = 0f,
    val freezeYpx: Float = 0f,
    val maxRow: Int = 0,
    val maxCol: Int = 0,
) {
    companion object {
        // Expects at least 10 values; otherwise returns the defaults.
        fun from(values: FloatArray): GridInfo {
            if (values.size < 10) return GridInfo()
            // Values are read by position only; slots 4, 5, 8 and 9 are truncated by toInt, so
            // 2.9f becomes 2, and entries past index 9 are ignored.
            return GridInfo(
                values[0], values[1], values[2], values[3],
                values[4].toInt(), values[5].toInt(), values[6], values[7],
                values[8].toInt(), values[9].toInt(),
            )
        }
    }
}
