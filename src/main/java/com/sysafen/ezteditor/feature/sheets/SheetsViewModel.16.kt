package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(SheetsUiState())
    private val _gridInfo = MutableStateFlow(GridInfo(0, 0, 0))

    var session: SheetSession? = null; private set
    var sheetIndex: Int = 0
    private var sourceSizeBytes: Long = 0L
    private var selection = GridSelection()

    val opMutex = Mutex()
    private var srcExt: String? = null

    /**
     * Held for the whole read, so the session, its metadata and the selection are taken together
     * with respect to other holders of opMutex.
     */
    suspend fun smartDocumentContext(): SmartDocumentContext? = opMutex.withLock {
        val s = session ?: return@withLock null
        val meta = s.refreshMeta()
        val selectedCells = s.searchChunks()
        // Schema text and its count are built off the main thread.
        val (schemaText, schemaCount) = withContext(Dispatchers.Default) {
            smartContextChunks(selectedCells)
        }
        // maxRow and maxCol are zero-based, so +1 gives a count; with no sheets both counts are 0.
        // Selection bounds are inclusive: r1 = 2 and r2 = 5 give 4 rows.
        SmartDocumentContext(
            family = SmartDocumentFamily.SHEET,
            title = _uiState.value.title,
            fileExtension = recentExt(),
            sizeBytes = sourceSizeBytes,
            sheetCount = meta.sheets.size,
            rowCount = meta.sheets.maxOfOrNull { it.maxRow + 1 } ?: 0,
            colCount = meta.sheets.maxOfOrNull { it.maxCol + 1 } ?: 0,
            cellCount = selectedCells.size,
            mergeCount = schemaCount,
            selectionRows = selection.r2 - selection.r1 + 1,
            selectionCols = selection.c2 - selection.c1 + 1,
            schemaText = schemaText,
            hasTrackedChanges = meta.hasRichParts && srcExt == "ods",
            requiresPassword = hasDocumentPassword(),
            hasInMemoryChanges = documentHasChanges(),
        )
    }

    suspend fun smartDocumentSnapshot(id: SmartActionId): SmartDocumentSnapshot? = opMutex.withLock {
        val s = session ?: return@withLock null
        val base = s.exportXlsx()
        val title = _uiState.value.title
        // Characters that are not allowed in file names become underscores.
        val safeBase = title.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { "workbook" }
        val file = withContext(Dispatchers.IO) {
            // writeBytes replaces any earlier snapshot with the same name in this directory.
            File(snapshotCacheDir(this@SheetsViewModel, s), "$safeBase.xlsx").also { it.writeBytes(base) }
        }
        SmartDocumentSnapshot(
            localPath = file.absolutePath,
            fileName = "$safeBase.xlsx",
            mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            family = SmartDocumentFamily.SHEET,
            extension = "xlsx"
        )
    }

    fun sortSelection(ascending: Boolean) {
        if (!canEdit()) return
        val info = _gridInfo.value
        val sel = selection
        // Clips the selection to the used grid without going below its own start. For rows 0..1000
        // with maxRow 9, r2 becomes 9. With r1 = 7 and maxRow 5, r2 becomes 7.
        val r2 = sel.r2.coerceAtMost(info.maxRow.coerceAtLeast(sel.r1))
        val c2 = sel.c2.coerceAtMost(info.maxCol.coerceAtLeast(sel.c1))
        // Fewer than two rows left after clipping means there is nothing to reorder.
        if (r2 - sel.r1 < 1) { toast(str(R.string.sh_sort_hint)); return }
        // Keeps the key column inside the clipped columns even when the anchor lies outside them.
        val keyCol = sel.anchorC.coerceIn(sel.c1, c2)
        op { sess ->
            val batch = sheetBuildSortBatch(
                sheetIndex, sel.r1, sel.c1, r2, c2, keyCol, ascending,
                sortKeyResolver(sess, this@SheetsViewModel),
                sortOrderResolver(sess, this@SheetsViewModel)
            ) ?: run { toast(str(R.string.sh_sel_too_big)); return@op }
            // An empty batch leaves the sheet and undo history untouched.
            if (batch.isEmpty()) return@op
            applyTracked(sess, batch)
            sess.breakUndoGroup()
        }
    }

    fun statsToast() {
        op { sess ->
            val text = statsText(sess)
            toast(text.ifEmpty { str(R.string.sh_stats_empty) }, 4500)
        }
    }
}
