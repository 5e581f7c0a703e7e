package com.sysafen.ezteditor.core.engine

import org.json.JSONObject

/**
 * Per-cell (or per-selection) formatting state, parsed from the `cellState` JSON.
 * Every key is optional; an absent key falls back to the default below.
 */
data class CellState(
    val b: Boolean = false,
    val i: Boolean = false,
    val u: Boolean = false,
    val strike: Boolean = false,
    /** Point size; default 11.0. */
    val sz: Float = 11f,
    /** Font color; default 0. */
    val color: Int = 0,
    /** Fill color; default 0. */
    val fill: Int = 0,
    /** Horizontal alignment; default -1. */
    val alignH: Int = -1,
    /** Vertical alignment; default -1. */
    val alignV: Int = -1,
    val wrap: Boolean = false,
    val numFmt: String = "General",
    val merged: Boolean = false,
    val font: String = "Calibri",
) {
    companion object {
        /** Parses a `cellState` response. Any malformed input falls back to the defaults. */
        fun parse(json: String): CellState = try {
            val o = JSONObject(json)
            // Colors are read as Long then truncated, so an unsigned ARGB value such as 4278190080
            // (0xFF000000) keeps its bits and becomes -16777216.
            CellState(
                b = o.optBoolean("b", false),
                i = o.optBoolean("i", false),
                u = o.optBoolean("u", false),
                strike = o.optBoolean("strike", false),
                sz = o.optDouble("sz", 11.0).toFloat(),
                color = o.optLong("color", 0L).toInt(),
                fill = o.optLong("fill", 0L).toInt(),
                alignH = o.optInt("alignH", -1),
                alignV = o.optInt("alignV", -1),
                wrap = o.optBoolean("wrap", false),
                numFmt = o.optString("numFmt", "General"),
                merged = o.optBoolean("merged", false),
                font = o.optString("font", "Calibri"),
            )
        } catch (_: Throwable) {
            // Any parse failure, including text that is not a JSON object, yields the whole
            // default state, never a partly filled one.
            CellState()
        }
    }
}
