package com.sysafen.ezteditor.feature.sheets

import android.net.Uri
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class SheetsViewModel : androidx.lifecycle.ViewModel() {

    private val _uiState = MutableStateFlow(SheetsUiState())

    private val _gridInfo = MutableStateFlow(GridInfo())

    private val _findState = MutableStateFlow(FindReplaceState())
    private var findJob: Job? = null

    val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)

    lateinit var session: SheetSession
        private set
    private lateinit var selection: GridSelection
    private var sheetIndex = 0
    private var booted = false
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordAutosavePath: String? = null
    private lateinit var pendingPasswordAutosaveName: String
    private lateinit var pendingPasswordFormat: String
    private var pendingPasswordRequireSaveAs = false

    fun boot(uri: Uri?, autosavePath: String?, autosaveName: String?, autosaveExt: String?, readOnly: Boolean) {
        // boot runs only once per instance, so later calls with different arguments are ignored.
        if (booted) return
        booted = true
        when {
            uri != null -> openUri(uri, readOnly = readOnly)
            autosavePath != null -> openAutosave(autosavePath, autosaveName ?: str(com.sysafen.ezteditor.R.string.sh_default_title))
            else -> newDoc(autosaveExt ?: "xlsx", autosaveName)
        }
    }

    private var exitAfterSaveRequested = false
    fun cancelExitAfterSave() { exitAfterSaveRequested = false }

    fun beginEdit(row: Int, col: Int, text: String?, selectAll: Boolean) {
        // Ignored unless the sheet is in edit mode.
        if (_uiState.value.mode != SheetMode.EDIT) return
        op { s ->
            val initial = text ?: s.cellDisplay(sheetIndex, row, col)?.toString().orEmpty()
            eventChannel.trySend(SheetEvent.BeginCellEdit(row, col, initial, selectAll))
        }
    }

    fun beginEditAtAnchor(text: String?, selectAll: Boolean) = beginEdit(selection.anchorR, selection.anchorC, text, selectAll)

    fun cancelEdit() {
        eventChannel.trySend(SheetEvent.EndCellEdit)
        op { refreshCellState(it) }
    }

    fun clearContents() {
        if (!canEdit()) return
        op { s ->
            val b = SheetOpBatch()
            b.clearRange(
                sheetIndex,
                selection.r1,
                selection.c1,
                minOf(selection.r2, selection.r1 + 5000),
                minOf(selection.c2, selection.c1 + 1000),
                1,
            )
            applyTracked(s, b)
        }
    }

    fun clearFormats() {
        if (!canEdit()) return
        op { s ->
            val b = SheetOpBatch()
            b.clearRange(
                sheetIndex,
                selection.r1,
                selection.c1,
                minOf(selection.r2, selection.r1 + 5000),
                minOf(selection.c2, selection.c1 + 1000),
                2,
            )
            applyTracked(s, b)
        }
    }

    fun cancelPasswordOpen() {
        pendingPasswordUri = null
        pendingPasswordAutosavePath = null
        pendingPasswordAutosaveName = ""
        pendingPasswordFormat = ""
        pendingPasswordRequireSaveAs = false
    }

    fun commitCell(row: Int, col: Int, text: String, moveDown: Boolean, onCommitted: (() -> Unit)?) {
        op { s ->
            val b = SheetOpBatch()
            b.setCellText(sheetIndex, row, col, text)
            applyTracked(s, b)
            // Closes the undo group after the commit so later edits are not merged into it.
            s.breakUndoGroup()
            eventChannel.trySend(SheetEvent.EndCellEdit)
            if (moveDown) {
                var next = row + 1
                // Hit-test just below the committed cell so merged cells are skipped.
                val r = s.cellRect(sheetIndex, row, col)
                if (r.size >= 4) {
                    // Probes one unit inside the left edge and one unit below the bottom edge,
                    // e.g. rect [10, 20, 50, 30] hits (11, 51). If the rect is short or the hit is
                    // negative, the next row stays row + 1.
                    val pos = s.hitCell(sheetIndex, r[0] + 1f, r[1] + r[3] + 1f)
                    if (pos.size >= 2 && pos[0] >= 0) next = pos[0]
                }
                // Last valid row index.
                if (next > 1048575) next = 1048575
                eventChannel.trySend(SheetEvent.SelectCell(GridSelection.of(next, col, next, col), true))
            }
            onCommitted?.invoke()
        }
    }

    fun autoFitAxis(isCol: Boolean, index: Int) {
        if (!canEdit()) return
        op { s ->
            val gi = _gridInfo.value
            val op = SheetOpBatch()
            if (!isCol) {
                // Row auto-fit sets the grid's default row height rather than measuring cell
                // contents.
                op.setRowH(sheetIndex, mapOf(Pair(index, gi.defRowH)))
            } else {
                // Column width is measured from the first 50 rows only.
                val last = minOf(gi.maxRow, 49)
                val texts = ArrayList<Any?>(last + 1)
                for (r in 0..last) texts.add(s.cellDisplay(sheetIndex, r, index))
                op.setColW(sheetIndex, mapOf(Pair(index, sheetAutoFitColW(texts))))
            }
            applyTracked(s, op, true)
        }
    }

    fun closeFindReplace() {
        // Stops any running scan before the find state is marked closed.
        findJob?.cancel()
        _findState.update { it.copy(open = false, scanning = false) }
    }

    companion object

}
