/*
 * Turns a JSON string into workbook metadata: sheets with their tables, active index, undo/redo
 * and rich-part flags, and defined names. Missing keys fall back to defaults.
 */
package com.sysafen.ezteditor.core.engine

import org.json.JSONObject

/**
 * Defaults give one default sheet, active index 0, no undo or redo and no names.
 */
data class SheetMeta(
    val sheets: List<SheetInfo> = listOf(SheetInfo()),
    val active: Int = 0,
    val canUndo: Boolean = false, val canRedo: Boolean = false,
    val hasRichParts: Boolean = false,
    val definedNames: List<SheetDefinedName> = emptyList()
) {
    companion object {
        /**
         * Because of runCatching, malformed JSON or a non-object array element discards all
         * partial results and returns SheetMeta().
         */
        fun parse(json: String): SheetMeta = runCatching {
            val o = JSONObject(json)
            val arr = o.optJSONArray("sheets")
            val list = mutableListOf<SheetInfo>()
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val s = arr.getJSONObject(i)
                    val tArr = s.optJSONArray("tables")
                    val tables = mutableListOf<SheetTableInfo>()
                    if (tArr != null) for (j in 0 until tArr.length()) {
                        val t = tArr.getJSONObject(j)
                        // An unnamed table gets a one-based fallback name, so the second becomes
                        // Table2; headerRows defaults to 1.
                        tables += SheetTableInfo(
                            t.optString("name", "Table${j + 1}"),
                            t.optInt("r1"), t.optInt("c1"), t.optInt("r2"), t.optInt("c2"),
                            t.optInt("headerRows", 1), t.optInt("totalRows", 0)
                        )
                    }
                    // Missing numeric fields read as 0, and an unnamed third sheet becomes Sheet3.
                    list += SheetInfo(s.optString("name", "Sheet${i + 1}"),
                        s.optInt("maxRow"), s.optInt("maxCol"), s.optInt("cellCount"),
                        s.optInt("freezeR"), s.optInt("freezeC"), s.optBoolean("protected"),
                        s.optString("state", "visible"), tables)
                }
            }
            val names = mutableListOf<SheetDefinedName>()
            val nArr = o.optJSONArray("definedNames")
            if (nArr != null) for (i in 0 until nArr.length()) {
                val n = nArr.getJSONObject(i)
                names += SheetDefinedName(
                    n.optString("name"), n.optString("formula"),
                    n.optInt("localSheetId", -1), n.optBoolean("hidden")
                )
            }
            // An absent or empty sheets array is replaced by one default sheet, so parse never
            // returns an empty sheet list.
            SheetMeta(if (list.isEmpty()) listOf(SheetInfo()) else list,
                o.optInt("active"), o.optBoolean("canUndo"), o.optBoolean("canRedo"),
                o.optBoolean("hasRichParts"), names)
        }.getOrDefault(SheetMeta())
    }
}
