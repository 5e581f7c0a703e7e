package com.sysafen.ezteditor.core.engine

import android.graphics.Bitmap

/**
 * Java face of the native spreadsheet engine (in library "vdengine", with [VdNative]).
 * Handles are native pointers; 0 means failure and [lastError] tells why. Sheets, rows and
 * columns are 0-based; geometry is in grid pixels at zoom 1. Calls must run on the owning
 * session's thread (see [SheetSession]).
 */
object VdSheetNative {
    init {
        System.loadLibrary("vdengine")
    }

    @JvmStatic external fun lastError(): String

    /**
     * Tells which legacy format a compound (CFB) file holds: 1 Word, 2 Excel, 3 PowerPoint,
     * 4 HWP, 0 none of these.
     */
    @JvmStatic external fun sniffCfb(data: ByteArray): Int

    @JvmStatic external fun createEmpty(): Long
    @JvmStatic external fun openXlsx(data: ByteArray): Long
    @JvmStatic external fun openXls(data: ByteArray): Long
    @JvmStatic external fun openOds(data: ByteArray): Long
    @JvmStatic external fun openCsv(text: String): Long
    @JvmStatic external fun destroy(doc: Long)

    /** Workbook meta as JSON, read by [SheetMeta.parse]. */
    @JvmStatic external fun meta(doc: Long): String
    @JvmStatic external fun documentFontNames(doc: Long): Array<String>
    @JvmStatic external fun fontsChanged(doc: Long)
    @JvmStatic external fun setActiveSheet(doc: Long, sheet: Int)

    /** The text the user typed into a cell (a formula keeps its "="). */
    @JvmStatic external fun cellInput(doc: Long, sheet: Int, row: Int, col: Int): String
    /** The cell's shown value, formatted; null for an empty cell. */
    @JvmStatic external fun cellDisplay(doc: Long, sheet: Int, row: Int, col: Int): String?
    /** The stored value of a cell, null when empty. */
    @JvmStatic external fun raw(doc: Long, sheet: Int, row: Int, col: Int): String?
    /** Cell formatting as JSON for [CellState.parse]. */
    @JvmStatic external fun cellState(doc: Long, sheet: Int, row: Int, col: Int): String
    /** The cell's (or its merge's) rectangle: x, y, width, height. */
    @JvmStatic external fun cellRect(doc: Long, sheet: Int, row: Int, col: Int): FloatArray
    /** Row and column under the point; negative when outside the grid. */
    @JvmStatic external fun hitCell(doc: Long, sheet: Int, x: Float, y: Float): IntArray
    /** Packed grid geometry for [GridInfo.from]. */
    @JvmStatic external fun gridInfo(doc: Long, sheet: Int): FloatArray
    /** Left edges of [count] columns from [colFrom]. */
    @JvmStatic external fun colOffsets(doc: Long, sheet: Int, colFrom: Int, count: Int): FloatArray
    /** Top edges of [count] rows from [rowFrom]. */
    @JvmStatic external fun rowOffsets(doc: Long, sheet: Int, rowFrom: Int, count: Int): FloatArray
    /**
     * Statistics of the numeric cells in the range, for [SheetSelectionStats]: count of non-empty
     * cells, sum, average, minimum and maximum.
     */
    @JvmStatic external fun selectionStats(doc: Long, sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int): DoubleArray
    @JvmStatic external fun renderTile(doc: Long, sheet: Int, x: Float, y: Float, width: Float, height: Float, scale: Float, bitmap: Bitmap)

    /**
     * Applies an encoded [SheetOpBatch]. The result has at least six ints: changed flag,
     * structural-change flag, then the dirty range (sheet, first row, first column ...).
     */
    @JvmStatic external fun applyOps(doc: Long, ops: ByteArray): IntArray
    @JvmStatic external fun undo(doc: Long): IntArray
    @JvmStatic external fun redo(doc: Long): IntArray
    @JvmStatic external fun breakUndoGroup(doc: Long)

    /** Every non-empty cell's shown text, for [SearchSnapshotCodec.decodeSheets]. */
    @JvmStatic external fun searchSnapshot(doc: Long): ByteArray

    @JvmStatic external fun exportXlsx(doc: Long): ByteArray
    @JvmStatic external fun exportOds(doc: Long): ByteArray
    @JvmStatic external fun exportPdf(doc: Long): ByteArray
    /** PDF of [sheets] (all when empty), optionally with hidden sheets and limited to print areas. */
    @JvmStatic external fun exportPdfOptions(doc: Long, sheets: IntArray, includeHidden: Boolean, usePrintAreas: Boolean): ByteArray
    /** Whether that PDF export would print any cell, shape or chart. */
    @JvmStatic external fun hasPrintableContent(doc: Long, sheets: IntArray, includeHidden: Boolean, usePrintAreas: Boolean): Boolean
}
