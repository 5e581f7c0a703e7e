package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.graphics.Bitmap

/**
 * Java face of the native Word engine (library "vdengine"): documents, layout, rendering, edits,
 * export, fonts and the PDF import pipeline. Every call is synchronous and must run on the thread
 * that owns the handle (see [EditorSession]).
 *
 * Handles are native pointers as longs; 0 means failure, and [lastError] then tells why.
 * Positions travel as the 21-byte encoding of [DocPosition]; rectangles as flat float arrays of
 * (left, top, right, bottom) quadruples in document coordinates.
 */
object VdNative {
    init {
        System.loadLibrary("vdengine")
    }

    /** Page progress of a PDF import: [done] of [total] pages staged. */
    interface ProgressListener {
        fun onProgress(done: Int, total: Int)
    }

    /** Registers the bundled fonts before a PDF is opened without a document session. */
    @JvmStatic
    fun ensureInitialized(context: Context) {
        EditorSession.ensureFonts(context)
    }

    /** The message of the last failed call on this thread, "" when there is none. */
    @JvmStatic external fun lastError(): String

    // ---- Fonts ----

    @JvmStatic external fun addFont(name: String, data: ByteArray)
    @JvmStatic external fun fontsReady(): Boolean
    /** Adds a folder the engine searches for fonts a document names but the app doesn't bundle. */
    @JvmStatic external fun addFallbackDir(path: String)
    /** Makes an installed system or downloaded family usable; false when no face matches. */
    @JvmStatic external fun activateSystemFont(familyName: String): Boolean
    /** One string per face: family, style, weight, italic and path, separated by U+001F. */
    @JvmStatic external fun systemFontDescriptors(): Array<String>
    @JvmStatic external fun systemFontFamilies(): Array<String>

    // ---- Documents ----

    @JvmStatic external fun open(data: ByteArray, name: String): Long
    @JvmStatic external fun create(): Long
    @JvmStatic external fun createDemo(): Long
    @JvmStatic external fun destroy(doc: Long)
    /** Document meta as JSON (title, counts, page setup, header and footer ...). */
    @JvmStatic external fun meta(doc: Long): String
    @JvmStatic external fun documentFontNames(doc: Long): Array<String>
    @JvmStatic external fun fontsChanged(doc: Long)

    // ---- Layout and rendering ----

    /** Lays the document out in view [mode] at [contentWidth]; the packed result feeds [LayoutInfo.from]. */
    @JvmStatic external fun layout(doc: Long, mode: Int, contentWidth: Float): FloatArray
    /** Composes pages until [scrollDoc] is covered; true when pages were added. */
    @JvmStatic external fun composeUpTo(doc: Long, scrollDoc: Float): Boolean
    @JvmStatic external fun composeMore(doc: Long, chunkPages: Int): Boolean
    @JvmStatic external fun renderTile(doc: Long, x: Float, y: Float, width: Float, height: Float, scale: Float, bitmap: Bitmap)
    /** Y positions where the source PDF's pages start, for an imported PDF. */
    @JvmStatic external fun sourcePageAnchors(doc: Long): FloatArray
    @JvmStatic external fun blockRect(doc: Long, position: ByteArray): FloatArray
    /** Draws a chart described by [json] into [bitmap]; false when the JSON is not a chart. */
    @JvmStatic external fun chartPreview(json: String, bitmap: Bitmap): Boolean
    @JvmStatic external fun chartJsonAt(doc: Long, position: ByteArray): String

    // ---- Selection and hit testing ----

    @JvmStatic external fun selectionRects(doc: Long): FloatArray
    @JvmStatic external fun caretRect(doc: Long): FloatArray
    @JvmStatic external fun rangeRects(doc: Long, start: ByteArray, end: ByteArray): FloatArray
    @JvmStatic external fun tableSelectionRects(doc: Long, position: ByteArray, mode: Int): FloatArray
    @JvmStatic external fun hitTest(doc: Long, x: Float, y: Float): ByteArray
    @JvmStatic external fun setSelection(doc: Long, anchor: ByteArray, cursor: ByteArray)
    /** Two encoded positions, anchor then cursor (42 bytes). */
    @JvmStatic external fun selectionRange(doc: Long): ByteArray
    /** Formatting and undo state at the selection, as JSON for [SelectionState.decode]. */
    @JvmStatic external fun selectionState(doc: Long): String
    @JvmStatic external fun selectedText(doc: Long): String
    @JvmStatic external fun zoneAt(doc: Long, x: Float, y: Float): ByteArray
    /** The word around [position] as two encoded positions (42 bytes). */
    @JvmStatic external fun wordAt(doc: Long, position: ByteArray): ByteArray
    /** Up to [before] characters before the caret and [after] after it. */
    @JvmStatic external fun textAround(doc: Long, before: Int, after: Int): Array<String>
    @JvmStatic external fun lineMove(doc: Long, up: Boolean): ByteArray
    @JvmStatic external fun blankCaretTarget(doc: Long, x: Float, y: Float): ByteArray
    @JvmStatic external fun tableContext(doc: Long): IntArray
    /** Text of the whole document by block, for [SearchSnapshotCodec.decodeWriter]. */
    @JvmStatic external fun searchSnapshot(doc: Long): ByteArray

    // ---- Editing ----

    /** Applies an encoded [OpBatch]; the first element is non-zero when the document changed. */
    @JvmStatic external fun applyOps(doc: Long, ops: ByteArray): IntArray
    @JvmStatic external fun undo(doc: Long): Boolean
    @JvmStatic external fun redo(doc: Long): Boolean
    @JvmStatic external fun breakUndoGroup(doc: Long)

    // ---- Export ----

    @JvmStatic external fun exportDocx(doc: Long): ByteArray
    @JvmStatic external fun exportHwpx(doc: Long): ByteArray
    @JvmStatic external fun exportOdt(doc: Long): ByteArray
    @JvmStatic external fun exportTxt(doc: Long): ByteArray
    @JvmStatic external fun exportPdf(doc: Long): ByteArray

    // ---- PDF ----

    @JvmStatic external fun pdfOpen(data: ByteArray): Long
    @JvmStatic external fun pdfClose(pdf: Long)
    /** Asks a running call on [pdf] to stop; that call then returns its failure value. */
    @JvmStatic external fun pdfCancel(pdf: Long)
    @JvmStatic external fun pdfPageCount(pdf: Long): Int
    /** Width and height of page [pageIndex] in points. */
    @JvmStatic external fun pdfPageSize(pdf: Long, pageIndex: Int): FloatArray
    @JvmStatic external fun pdfRenderPage(pdf: Long, pageIndex: Int, bitmap: Bitmap): Boolean
    /** One flag word per page; bit 1 marks a scanned page (an image without text). */
    @JvmStatic external fun pdfProbe(pdf: Long): IntArray
    /** JSON describing the tables found on [pages]. */
    @JvmStatic external fun pdfAnalyzeTables(pdf: Long, pages: IntArray, listener: PdfProgressListener?): String

    @JvmStatic external fun pdfToDocxOptions(
        handle: Long,
        pageCount: Int,
        pages: IntArray,
        flags: Int,
        exportImages: Boolean,
        restoreColumns: Boolean,
        listener: PdfProgressListener?,
    ): ByteArray

    @JvmStatic external fun pdfWithOcrToDocxOptions(
        handle: Long,
        ocrIrJson: ByteArray,
        options: Int,
        selectedPages: IntArray,
        contentMode: Int,
        keepText: Boolean,
        keepImages: Boolean,
        listener: PdfProgressListener?,
    ): ByteArray

    @JvmStatic external fun pdfToXlsx(pdf: Long, listener: PdfProgressListener?): ByteArray
    @JvmStatic external fun pdfToXlsxSelected(pdf: Long, pages: IntArray, tables: IntArray, listener: PdfProgressListener?): ByteArray
    @JvmStatic external fun pdfToEditablePptx(pdf: Long, pages: IntArray, listener: PdfProgressListener?): ByteArray

    /** Reads [pages] into the staging area of [pdf]; [doc] is 0 before the first commit. */
    @JvmStatic external fun pdfStagePages(pdf: Long, pages: IntArray, doc: Long, listener: ProgressListener?): Boolean
    /** Moves the staged pages into [doc], or into a new document when [doc] is 0; returns it. */
    @JvmStatic external fun pdfCommitPages(pdf: Long, doc: Long, displayName: String): Long
    @JvmStatic external fun pdfStageRange(
        pdf: Long,
        pages: IntArray,
        contentMode: Int,
        keepHeaderFooter: Boolean,
        keepTables: Boolean,
        listener: ProgressListener?,
    ): Boolean
    @JvmStatic external fun pdfCommitRange(pdf: Long, doc: Long, displayName: String): Long
    @JvmStatic external fun pdfWithOcrImportToDoc(
        pdf: Long,
        ocrIr: ByteArray,
        pages: IntArray,
        contentMode: Int,
        keepHeaderFooter: Boolean,
        keepTables: Boolean,
        displayName: String,
        listener: ProgressListener?,
    ): Long
    /** Builds a new document from OCR output of [pdf]; returns it, or 0. */
    @JvmStatic external fun pdfCommitOcrText(pdf: Long, ocrIr: ByteArray, displayName: String): Long
}
