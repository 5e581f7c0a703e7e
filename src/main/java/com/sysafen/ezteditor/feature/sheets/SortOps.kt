/*
 * Reorders a range's rows by one key column as a batch of cell writes, reading raw and displayed
 * text through suspend callbacks; moved rows are rewritten with their formulas shifted. Helpers
 * split tab-separated text into rows and estimate a column width from display strings.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch

const val SHEET_SORT_MAX_CELLS = 20_000L

suspend fun sheetBuildSortBatch(sheet: Int, r0: Int, c0: Int, r1: Int, c1: Int, keyCol: Int, asc: Boolean, readCell: suspend (Int, Int) -> String, readDisplay: suspend (Int, Int) -> String): SheetOpBatch? {
    val rows = r1 - r0 + 1; val cols = c1 - c0 + 1
    // Fewer than two rows leaves nothing to sort, and the Long product keeps large ranges from
    // overflowing Int.
    if (rows < 2 || rows.toLong() * cols > SHEET_SORT_MAX_CELLS) return null
    val grid = ArrayList<Array<String>>(rows)
    // The whole range is read before any write, so each moved row copies its original values.
    for (i in 0 until rows) { val line = Array(cols) { j -> readCell(r0 + i, c0 + j) }; grid.add(line) }
    val keys = ArrayList<SheetSortKey>(rows)
    for (i in 0 until rows) {
        val raw = grid[i][keyCol - c0]
        if (raw.isEmpty()) {
            keys.add(SheetSortKey(null, "", true, i))
            continue
        }
        val disp = readDisplay(r0 + i, keyCol)
        keys.add(SheetSortKey(sheetSortNum(raw, disp), disp.lowercase(), false, i))
    }
    // Blank keys always go last; numbers sort before text.
    val sorted = keys.sortedWith(Comparator { a, b ->
        if (a.blank != b.blank) return@Comparator if (a.blank) 1 else -1
        // Blank keys compare equal and return before the asc negation, so they stay last and in
        // their original order.
        if (a.blank) return@Comparator 0
        val cmp = when {
            a.num != null && b.num != null -> a.num.compareTo(b.num)
            a.num == null && b.num == null -> a.text.compareTo(b.text)
            else -> if (a.num != null) -1 else 1
        }
        if (asc) cmp else -cmp
    })
    val ops = SheetOpBatch()
    for (i in 0 until rows) {
        val src = sorted[i].idx
        if (src == i) continue
        for (j in 0 until cols) {
            val src0 = grid[src][j]
            // Formulas are shifted by the number of rows the row moved.
            val content = if (src0.startsWith("=") && src0.length > 1) "=" + sheetTranslateFormula(src0.substring(1), i - src, 0) else src0
            ops.setCellText(sheet, r0 + i, c0 + j, content)
        }
    }
    return ops
}

private fun sheetSortNum(raw: String, disp: String): Double? {
    if (raw.isNotEmpty() && !raw.startsWith("=")) { val v = raw.trim().toDoubleOrNull(); if (v != null) return v }
    val d = disp.replace(",", "").trim()
    if (d.isEmpty()) return null
    // For example, a display of "1,234" gives 1234 and "12%" gives 0.12.
    if (d.endsWith("%")) return d.dropLast(1).toDoubleOrNull()?.div(100)
    return d.toDoubleOrNull()
}

fun sheetParseTsv(text: String): List<List<String>> {
    // Trailing newlines are dropped so that no empty last row appears.
    val t = text.replace("\r\n", "\n").replace('\r', '\n').trimEnd('\n')
    if (t.isEmpty()) return emptyList()
    return t.split('\n').map { it.split('\t') }
}

fun sheetAutoFitColW(displays: List<String>): Float {
    var maxLen = 0
    for (d in displays) for (ln in d.split('\n')) if (ln.length > maxLen) maxLen = ln.length
    if (maxLen <= 0) return 0f
    // For example, a longest line of 10 characters gives 82, which is then clamped to 24..400.
    return (maxLen * 7f + 12f).coerceIn(24f, 400f)
}
