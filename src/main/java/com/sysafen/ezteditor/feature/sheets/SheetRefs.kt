package com.sysafen.ezteditor.feature.sheets

/** Last 0-based row and column index of a sheet (1,048,576 rows by 16,384 columns, XFD). */
private const val SHEET_LAST_ROW = 1048575
private const val SHEET_LAST_COL = 16383

/**
 * The A1 column letters of a 0-based column: 0 is "A", 25 "Z", 26 "AA", 16383 "XFD".
 * Negative columns clamp to "A".
 */
internal fun sheetColName(col: Int): String {
    val sb = StringBuilder()
    var n = col.coerceAtLeast(0) + 1
    while (n > 0) {
        val rem = (n - 1) % 26
        sb.append('A' + rem)
        n = (n - 1) / 26
    }
    return sb.reverse().toString()
}

/** The A1 reference of a 0-based cell: row 0, column 1 is "B1". */
internal fun sheetRefA1(row: Int, col: Int): String = sheetColName(col) + (row.coerceAtLeast(0) + 1)

/**
 * The A1 text of a selection: "B2" for one cell, "A1:C3" for a range. The bounds are sorted, so
 * a selection dragged up-left still reads top-left first.
 */
@JvmName("sheetRangeRefOf")
internal fun sheetRangeRef(sel: GridSelection): String = sel.sheetRangeRef()

/** See [sheetRangeRef]: the same text, called on the selection. */
internal fun GridSelection.sheetRangeRef(): String {
    val start = sheetRefA1(minOf(r1, r2), minOf(c1, c2))
    val end = sheetRefA1(maxOf(r1, r2), maxOf(c1, c2))
    return if (start == end) start else "$start:$end"
}

/**
 * Matches one cell reference in formula text: optional `$`, 1-3 column letters, optional `$`,
 * row digits. Groups: 1 column `$`, 2 letters, 3 row `$`, 4 digits.
 */
private val CELL_REF = Regex("(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7})")

/**
 * Shifts the relative references of a formula (without its leading '=') by [dr] rows and [dc]
 * columns, as copying a formula from one cell to another does: "A1+$B$2" moved one row down
 * becomes "A2+$B$2". Absolute parts (`$`) stay; text in double quotes, quoted sheet names and
 * function names (a name followed by '(') are left alone. A reference pushed off the sheet
 * becomes "#REF!".
 */
internal fun sheetTranslateFormula(formula: String, dr: Int, dc: Int): String {
    if (dr == 0 && dc == 0) return formula
    val out = StringBuilder(formula.length + 8)
    var i = 0
    while (i < formula.length) {
        val ch = formula[i]
        // Copy a string literal or a quoted sheet name through, with its doubled quotes.
        if (ch == '"' || ch == '\'') {
            var j = i + 1
            while (j < formula.length) {
                if (formula[j] == ch) {
                    if (j + 1 < formula.length && formula[j + 1] == ch) j++ else break
                }
                j++
            }
            val end = minOf(j + 1, formula.length)
            out.append(formula, i, end)
            i = end
            continue
        }
        val prev = if (i > 0) formula[i - 1] else ' '
        val m = if (ch == '$' || ch.isLetter()) CELL_REF.matchAt(formula, i) else null
        val next = m?.let { formula.getOrNull(it.range.last + 1) }
        // A reference starts a token and is not followed by more identifier characters or '('.
        val isRef = m != null && !(prev.isLetterOrDigit() || prev == '_' || prev == '.') &&
            !(next != null && (next.isLetterOrDigit() || next == '_' || next == '(' || next == '.'))
        if (!isRef) {
            // Skip a whole identifier so letters inside a name never start a reference.
            if (ch.isLetter() || ch == '_') {
                var j = i
                while (j < formula.length && (formula[j].isLetterOrDigit() || formula[j] == '_' || formula[j] == '.')) j++
                out.append(formula, i, j)
                i = j
            } else {
                out.append(ch)
                i++
            }
            continue
        }
        val g = m!!.groupValues
        val col = sheetColIndex(g[2])
        val row = g[4].toInt() - 1
        if (col > SHEET_LAST_COL || row < 0 || row > SHEET_LAST_ROW) {
            // Not a cell address (e.g. a name like "ABCD1" cut short): copy it as text.
            out.append(m.value)
        } else {
            val nc = if (g[1].isEmpty()) col + dc else col
            val nr = if (g[3].isEmpty()) row + dr else row
            if (nc !in 0..SHEET_LAST_COL || nr !in 0..SHEET_LAST_ROW) out.append("#REF!")
            else out.append(g[1]).append(sheetColName(nc)).append(g[3]).append(nr + 1)
        }
        i = m.range.last + 1
    }
    return out.toString()
}

/** The 0-based column of A1 letters, case-insensitive: "A" is 0, "aa" 26. */
private fun sheetColIndex(letters: String): Int =
    letters.uppercase().fold(0) { acc, c -> acc * 26 + (c - 'A' + 1) } - 1

/** One A1 cell in a Go To entry: optional `$` marks, column letters, row digits. */
private val GOTO_CELL = Regex("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,7})")

/**
 * The selection a Go To entry names: "B3" is that cell, "A1:C5" (or "c5:a1", with or without `$`)
 * the rectangle between the two cells, anchored top-left. A sheet prefix ("Sheet1!A1") is
 * skipped, as the selection is always on the active sheet. Null for anything else or a cell off
 * the sheet (past XFD1048576).
 */
internal fun sheetParseRange(text: String): GridSelection? {
    val parts = text.trim().substringAfterLast('!').split(':')
    if (parts.size > 2) return null
    val cells = parts.map { part ->
        val m = GOTO_CELL.matchEntire(part.trim()) ?: return null
        val col = sheetColIndex(m.groupValues[1])
        val row = m.groupValues[2].toInt() - 1
        if (col !in 0..SHEET_LAST_COL || row !in 0..SHEET_LAST_ROW) return null
        row to col
    }
    val (r1, c1) = cells.first()
    val (r2, c2) = cells.last()
    return GridSelection.of(r1, c1, r2, c2)
}
