package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A spreadsheet open in the native engine, with the dedicated thread every call for its handle
 * runs on and the workbook meta the UI observes. Built like [SlidesSession]: all native work goes
 * through [onEngine], and [close] frees the handle after the queued work.
 */
class SheetSession private constructor(
    private var handle: Long,
    private val thread: HandlerThread,
    val dispatcher: CoroutineDispatcher,
) {
    @Volatile private var closing = false
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    private val _meta = MutableStateFlow(SheetMeta())
    /** Latest workbook meta: sheets, active sheet, undo state. */
    val meta: StateFlow<SheetMeta> = _meta

    private val _generation = MutableStateFlow(0)
    /** Bumped after every change, undo or redo. */
    val generation: StateFlow<Int> = _generation

    /** Number of sheets in the last meta. */
    val sheetCount: Int get() = _meta.value.sheets.size

    private suspend fun <T> onEngine(block: () -> T): T = withContext(dispatcher) {
        if (handle == 0L) throw CancellationException("Spreadsheet session is closed")
        block()
    }

    /** Re-reads meta and bumps the generation; runs on the engine thread after a change. */
    private fun bumpChanged() {
        _generation.value = _generation.value + 1
        _meta.value = SheetMeta.parse(VdSheetNative.meta(handle))
    }

    suspend fun refreshMeta(): SheetMeta = onEngine {
        SheetMeta.parse(VdSheetNative.meta(handle)).also { _meta.value = it }
    }

    suspend fun documentFontNames(): List<String> = onEngine { VdSheetNative.documentFontNames(handle).toList() }
    suspend fun fontsChanged() = onEngine { VdSheetNative.fontsChanged(handle) }

    suspend fun setActiveSheet(sheet: Int) = onEngine {
        VdSheetNative.setActiveSheet(handle, sheet)
        _meta.value = SheetMeta.parse(VdSheetNative.meta(handle))
    }

    // ---- Cells and geometry ----

    suspend fun cellInput(sheet: Int, row: Int, col: Int): String = onEngine { VdSheetNative.cellInput(handle, sheet, row, col) }
    suspend fun cellDisplay(sheet: Int, row: Int, col: Int): String? = onEngine { VdSheetNative.cellDisplay(handle, sheet, row, col) }
    suspend fun raw(sheet: Int, row: Int, col: Int): String? = onEngine { VdSheetNative.raw(handle, sheet, row, col) }
    suspend fun cellState(sheet: Int, row: Int, col: Int): CellState = onEngine {
        CellState.parse(VdSheetNative.cellState(handle, sheet, row, col))
    }
    suspend fun cellRect(sheet: Int, row: Int, col: Int): FloatArray = onEngine { VdSheetNative.cellRect(handle, sheet, row, col) }
    /** Row and column at ([x], [y]); entries are negative outside the grid. */
    suspend fun hitCell(sheet: Int, x: Float, y: Float): IntArray = onEngine { VdSheetNative.hitCell(handle, sheet, x, y) }
    suspend fun gridInfo(sheet: Int): GridInfo = onEngine { GridInfo.from(VdSheetNative.gridInfo(handle, sheet)) }
    suspend fun colOffsets(sheet: Int, colFrom: Int, count: Int): FloatArray =
        onEngine { VdSheetNative.colOffsets(handle, sheet, colFrom, count) }
    /** Top edges of [count] rows from [rowFrom], the row counterpart of [colOffsets]. */
    suspend fun rowOffsets(sheet: Int, rowFrom: Int, count: Int): FloatArray =
        onEngine { VdSheetNative.rowOffsets(handle, sheet, rowFrom, count) }
    /** Count, sum, average, minimum and maximum of the range, for the status line. */
    suspend fun selectionStats(sheet: Int, r1: Int, c1: Int, r2: Int, c2: Int): SheetSelectionStats =
        onEngine { SheetSelectionStats.from(VdSheetNative.selectionStats(handle, sheet, r1, c1, r2, c2)) }
    suspend fun renderTile(sheet: Int, x: Float, y: Float, width: Float, height: Float, scale: Float, bitmap: Bitmap) =
        onEngine { VdSheetNative.renderTile(handle, sheet, x, y, width, height, scale, bitmap) }

    // ---- Editing ----

    /** Applies [batch]; a non-zero first element of the result means the workbook changed. */
    suspend fun apply(batch: SheetOpBatch): IntArray = onEngine {
        val result = VdSheetNative.applyOps(handle, batch.encode())
        if (result.isNotEmpty() && result[0] != 0) bumpChanged()
        result
    }

    suspend fun undo(): IntArray = onEngine {
        VdSheetNative.undo(handle).also { if (it.isNotEmpty() && it[0] != 0) bumpChanged() }
    }

    suspend fun redo(): IntArray = onEngine {
        VdSheetNative.redo(handle).also { if (it.isNotEmpty() && it[0] != 0) bumpChanged() }
    }

    suspend fun breakUndoGroup() = onEngine { VdSheetNative.breakUndoGroup(handle) }

    suspend fun renameSheet(index: Int, name: String): IntArray = apply(SheetOpBatch().apply { renameSheet(index, name) })

    /** Sets row [index]'s height in pixels. */
    suspend fun setRowHeight(sheet: Int, index: Int, sizePx: Float): IntArray =
        apply(SheetOpBatch().apply { setRowH(sheet, listOf(index to sizePx)) })

    /** Sets column [index]'s width in pixels. */
    suspend fun setColWidth(sheet: Int, index: Int, sizePx: Float): IntArray =
        apply(SheetOpBatch().apply { setColW(sheet, listOf(index to sizePx)) })

    // ---- Search and export ----

    suspend fun searchChunks(): List<SheetSearchChunk> {
        val bytes = onEngine { VdSheetNative.searchSnapshot(handle) }
        return withContext(Dispatchers.Default) { SearchSnapshotCodec.decodeSheets(bytes) }
    }

    suspend fun exportXlsx(): ByteArray = onEngine { VdSheetNative.exportXlsx(handle) }
    suspend fun exportOds(): ByteArray = onEngine { VdSheetNative.exportOds(handle) }
    suspend fun exportPdf(): ByteArray = onEngine { VdSheetNative.exportPdf(handle) }

    /** PDF of [sheets] (every visible sheet when empty). */
    suspend fun exportPdf(sheets: IntArray, includeHidden: Boolean, usePrintAreas: Boolean): ByteArray =
        onEngine { VdSheetNative.exportPdfOptions(handle, sheets, includeHidden, usePrintAreas) }

    suspend fun hasPrintableContent(sheets: IntArray, includeHidden: Boolean, usePrintAreas: Boolean): Boolean =
        onEngine { VdSheetNative.hasPrintableContent(handle, sheets, includeHidden, usePrintAreas) }

    /** Closes after the queued engine work, then stops the engine thread. */
    @Synchronized
    fun close() {
        if (closing) return
        closing = true
        scope.launch {
            val old = handle
            handle = 0L
            if (old != 0L) VdSheetNative.destroy(old)
            scope.cancel()
            thread.quitSafely()
        }
    }

    companion object {
        /** The engine-thread step of [hitCell]: the cell under ([x], [y]) on [sheet]. */
        @JvmStatic
        fun hitCellOf(session: SheetSession, sheet: Int, x: Float, y: Float): IntArray =
            VdSheetNative.hitCell(session.handle, sheet, x, y)

        /**
         * The engine-thread step of [apply]: applies [batch] to [session]'s workbook and bumps its
         * generation when the first element of the result is non-zero.
         */
        @JvmStatic
        fun applyOf(session: SheetSession, batch: SheetOpBatch): IntArray {
            val result = VdSheetNative.applyOps(session.handle, batch.encode())
            if (result.isNotEmpty() && result[0] != 0) session.bumpChanged()
            return result
        }

        fun lastError(): String = VdSheetNative.lastError()

        /** Which legacy format a compound file holds: 1 DOC, 2 XLS, 3 PPT, 4 HWP, 0 other. */
        fun sniffCfb(bytes: ByteArray): Int = VdSheetNative.sniffCfb(bytes)

        /** Opens a workbook of any supported kind, decrypting it with [password] first when protected. */
        fun open(context: Context, bytes: ByteArray, fileName: String, password: String? = null): SheetSession? {
            val plain = OfficeCrypto.prepare(bytes, fileName, password)
            return when (ByteArrayInputStream(plain).use { DocKind.sniff(it, fileName) }) {
                DocKind.XLS -> openXls(context, plain)
                DocKind.ODS -> openOds(context, plain, fileName)
                DocKind.CSV, DocKind.TXT -> openCsv(context, plain.toString(Charsets.UTF_8).removePrefix("\uFEFF"), fileName)
                DocKind.LEGACY_CFB -> if (sniffCfb(plain) == 2) openXls(context, plain) else null
                else -> openXlsx(context, plain)
            }
        }

        /** A new one-sheet workbook, or null when the engine cannot make one ([lastError] says why). */
        fun createEmpty(context: Context): SheetSession? {
            EditorSession.ensureFonts(context)
            return spawnOrNull(VdSheetNative.createEmpty())
        }

        fun openXlsx(context: Context, bytes: ByteArray, password: String? = null): SheetSession? {
            EditorSession.ensureFonts(context)
            val plain = OfficeCrypto.prepare(bytes, "workbook.xlsx", password)
            return spawnOrNull(VdSheetNative.openXlsx(plain))
        }

        fun openXls(context: Context, bytes: ByteArray): SheetSession? {
            EditorSession.ensureFonts(context)
            return spawnOrNull(VdSheetNative.openXls(bytes))
        }

        fun openOds(context: Context, bytes: ByteArray, fileName: String): SheetSession? {
            EditorSession.ensureFonts(context)
            val plain = OfficeCrypto.prepare(bytes, fileName, null)
            return spawnOrNull(VdSheetNative.openOds(plain))
        }

        /** Opens CSV text; [fileName] only names the workbook. */
        fun openCsv(context: Context, text: String, fileName: String): SheetSession? {
            EditorSession.ensureFonts(context)
            return spawnOrNull(VdSheetNative.openCsv(text))
        }

        /**
         * Opens bytes of a known extension ("xlsx", "xls", "ods", "csv") without a context, as
         * autosave recovery does; the fonts are registered by then.
         */
        fun openBytes(bytes: ByteArray, ext: String): SheetSession? = spawnOrNull(
            when (ext.lowercase()) {
                "xls" -> VdSheetNative.openXls(bytes)
                "ods" -> VdSheetNative.openOds(bytes)
                "csv" -> VdSheetNative.openCsv(bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF"))
                else -> VdSheetNative.openXlsx(bytes)
            },
        )

        /** [openBytes] after decrypting with [password]. */
        fun openBytesWithPassword(bytes: ByteArray, password: String, ext: String): SheetSession? =
            openBytes(OfficeCrypto.prepare(bytes, "workbook.$ext", password), ext)

        private fun spawnOrNull(handle: Long): SheetSession? = if (handle == 0L) null else spawn(handle)

        private fun spawn(handle: Long): SheetSession {
            // One thread per session serialises every native call for its handle.
            val thread = HandlerThread("vd-sheet").apply { start() }
            val dispatcher = Handler(thread.looper).asCoroutineDispatcher("vd-sheet")
            return SheetSession(handle, thread, dispatcher)
        }
    }
}
