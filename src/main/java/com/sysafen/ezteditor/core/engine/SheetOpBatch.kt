package com.sysafen.ezteditor.core.engine

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A batch of workbook edits, applied in order and undone as one step by [SheetSession.apply].
 *
 * Encoded like [OpBatch]: an int32 op count, then per op an opcode byte and its little-endian
 * arguments (ints and floats 4 bytes, doubles 8, booleans 1, strings an int32 length and UTF-8,
 * a null string as length -1). Sheets, rows and columns are 0-based; ranges are inclusive
 * (r1, c1) to (r2, c2).
 */
class SheetOpBatch {
    private val out = ByteArrayOutputStream()
    private var count = 0

    fun isEmpty(): Boolean = count == 0

    /** The encoded batch for [VdSheetNative.applyOps]. */
    fun encode(): ByteArray {
        val body = out.toByteArray()
        return ByteBuffer.allocate(4 + body.size).order(ByteOrder.LITTLE_ENDIAN).putInt(count).put(body).array()
    }

    // ---- Sheets ----

    fun addSheet(index: Int, name: String) = op(ADD_SHEET) { int(index); str(name) }
    fun deleteSheet(index: Int) = op(DELETE_SHEET) { int(index) }
    /** Copies sheet [index] to [index] + 1. */
    fun duplicateSheet(index: Int) = op(DUPLICATE_SHEET) { int(index) }
    fun renameSheet(index: Int, name: String) = op(RENAME_SHEET) { int(index); str(name) }
    /** Freezes the first [rows] rows and [cols] columns; 0 and 0 unfreezes. */
    fun setFreeze(sheet: Int, rows: Int, cols: Int) = op(FREEZE) { int(sheet); int(rows); int(cols) }
    /** Column widths in pixels, as (column, width) pairs. */
    fun setColW(sheet: Int, widths: List<Pair<Int, Float>>) = op(COL_WIDTHS) { int(sheet); sizes(widths) }
    /** Row heights in pixels, as (row, height) pairs. */
    fun setRowH(sheet: Int, heights: List<Pair<Int, Float>>) = op(ROW_HEIGHTS) { int(sheet); sizes(heights) }
    /** Inserts [count] empty rows at row [at], moving the rows from [at] down. */
    fun insRows(sheet: Int, at: Int, count: Int) = op(INS_ROWS) { int(sheet); int(at); int(count) }
    /** Inserts [count] empty columns at column [at], moving the columns from [at] right. */
    fun insCols(sheet: Int, at: Int, count: Int) = op(INS_COLS) { int(sheet); int(at); int(count) }
    /** Deletes [count] rows from row [at]; the rows below move up. */
    fun delRows(sheet: Int, at: Int, count: Int) = op(DEL_ROWS) { int(sheet); int(at); int(count) }
    /** Deletes [count] columns from column [at]; the columns to the right move left. */
    fun delCols(sheet: Int, at: Int, count: Int) = op(DEL_COLS) { int(sheet); int(at); int(count) }

    // ---- Cells ----

    /** Sets a cell as if typed: "=..." is a formula, numbers and dates are parsed. */
    fun setCellText(sheet: Int, row: Int, col: Int, text: String) = op(CELL_TEXT) { int(sheet); int(row); int(col); str(text) }

    /** Writes typed cell values (value, formula, style index) without parsing. */
    fun setCells(sheet: Int, cells: List<SheetCellPatch>) = op(CELLS) {
        int(sheet)
        int(cells.size)
        for (p in cells) {
            int(p.r); int(p.c); bool(p.hasV)
            bool(p.num != null); double(p.num ?: 0.0)
            str(p.str)
            int(when (p.bool) { null -> -1; true -> 1; false -> 0 })
            int(p.err); str(p.f); int(p.s)
        }
    }

    /** Clears the range: [what] 1 contents, 2 formats, 3 both. */
    fun clearRange(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int, what: Int) = op(CLEAR) { range(sheet, r1, c1, r2, c2); int(what) }
    fun merge(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int) = op(MERGE) { range(sheet, r1, c1, r2, c2) }
    fun unmerge(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int) = op(UNMERGE) { range(sheet, r1, c1, r2, c2) }
    fun setWrap(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int, wrap: Boolean) = op(WRAP) { range(sheet, r1, c1, r2, c2); bool(wrap) }
    /** Number format code, e.g. "0.00" or "dd/mm/yyyy". */
    fun setNumFmt(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int, code: String) = op(NUM_FMT) { range(sheet, r1, c1, r2, c2); str(code) }

    /** Applies the fields of [patch] named in its mask to every cell of the range. */
    fun setStyle(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int, patch: SheetStylePatch) = op(STYLE) {
        range(sheet, r1, c1, r2, c2)
        int(patch.mask); str(patch.numFmt); str(patch.fontName); float(patch.sizePt); int(patch.flagsValue)
        int(patch.fontColor); int(patch.fillColor); int(patch.borderEdges); int(patch.borderLine); int(patch.borderColor)
        int(patch.alignH); int(patch.alignV); bool(patch.wrap)
    }

    // ---- Encoding ----

    private inline fun op(code: Int, args: SheetOpBatch.() -> Unit): SheetOpBatch {
        out.write(code)
        args()
        count++
        return this
    }

    private fun range(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int) { int(sheet); int(r1); int(c1); int(r2); int(c2) }
    private fun sizes(list: List<Pair<Int, Float>>) { int(list.size); for ((index, size) in list) { int(index); float(size) } }
    private fun int(v: Int) = out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array())
    private fun float(v: Float) = out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array())
    private fun double(v: Double) = out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(v).array())
    private fun bool(v: Boolean) = out.write(if (v) 1 else 0)
    private fun str(s: String?) {
        if (s == null) { int(-1); return }
        val bytes = s.toByteArray(Charsets.UTF_8)
        int(bytes.size); out.write(bytes)
    }

    private companion object {
        const val ADD_SHEET = 1
        const val DELETE_SHEET = 2
        const val DUPLICATE_SHEET = 3
        const val RENAME_SHEET = 4
        const val FREEZE = 5
        const val COL_WIDTHS = 6
        const val ROW_HEIGHTS = 7
        const val INS_ROWS = 8
        const val INS_COLS = 9
        const val DEL_ROWS = 10
        const val DEL_COLS = 11
        const val CELL_TEXT = 20
        const val CELLS = 21
        const val CLEAR = 22
        const val MERGE = 23
        const val UNMERGE = 24
        const val WRAP = 25
        const val NUM_FMT = 26
        const val STYLE = 27
    }
}
