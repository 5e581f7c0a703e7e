package com.sysafen.ezteditor.feature.sheets

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SheetsViewModel : androidx.lifecycle.ViewModel() {

    lateinit var session: SheetSession
        private set
    val eventChannel: Channel<SheetEvent>
    private val _uiState: MutableStateFlow<SheetsUiState>
    private val _findState: MutableStateFlow<FindReplaceState>
    private var si = 0
    private var sel: GridSelection = GridSelection.of(0, 0, 0, 0)

    private var findMatches: List<SheetSearchMatch> = emptyList()
    private var formulaIndexDirty = true
    private var clip: SheetClip? = null
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false


    fun paste() {
        val c = clip ?: run { toast(str(R.string.sh_no_clip)); return }
        if (!canEdit()) return
        op { s ->
            val batch = SheetOpBatch()
            // Row and column shift from the copied origin to the paste anchor; copying from (2,1)
            // to (5,3) gives dr=3, dc=2, which is used to shift the formulas' references.
            val dr = sel.anchorR - c.srcR
            val dc = sel.anchorC - c.srcC
            // Source cells are cleared in the same batch as the paste, queued before the
            // destination writes, so where both areas overlap the pasted text comes later.
            if (c.cut) {
                c.rows.forEachIndexed { r, row ->
                    row.forEachIndexed { cIdx, _ -> batch.setCellText(si, c.srcR + r, c.srcC + cIdx, "") }
                }
                // A cut clears its source only once; pasting the same clip again behaves like a
                // copy.
                c.cut = false
            }
            c.rows.forEachIndexed { r, row ->
                row.forEachIndexed { cIdx, text ->
                    val nr = sel.anchorR + r; val nc = sel.anchorC + cIdx
                    // 1048575 and 16383 are the last row and column indexes of a sheet.
                    if (nr <= 1048575 && nc <= 16383) {
                        // A lone "=" is kept as plain text rather than translated.
                        val t = if (text.startsWith("=") && text.length > 1)
                            "=" + sheetTranslateFormula(text.substring(1), dr, dc) else text
                        batch.setCellText(si, nr, nc, t)
                    }
                }
            }
            applyTracked(s, batch); s.breakUndoGroup()
        }
    }

    fun pasteSystem(text: String) {
        if (!canEdit()) return
        val rows = sheetParseTsv(text)
        if (rows.isEmpty()) { toast(str(R.string.sh_no_clip)); return }
        op { s ->
            val batch = SheetOpBatch()
            val r0 = sel.anchorR; val c0 = sel.anchorC
            var cnt = 0
            // At most 20000 cells are pasted.
            rows.forEachIndexed { r, row ->
                val nr = r0 + r; if (nr > 1048575) return@forEachIndexed
                row.forEachIndexed { c, v ->
                    val nc = c0 + c
                    // cnt keeps counting past the cap, but only the first 20000 in-range cells are
                    // queued.
                    if (nc <= 16383) { cnt++; if (cnt <= 20000) batch.setCellText(si, nr, nc, v) }
                }
            }
            // When every cell falls outside the sheet, no undo group is closed and the selection
            // is left alone.
            if (batch.isEmpty()) return@op
            applyTracked(s, batch); s.breakUndoGroup()
            // Select the whole pasted area.
            val er = (r0 + rows.size - 1).coerceAtMost(1048575)
            // rows is non-empty here, so maxOf cannot throw; the selection spans the widest row.
            val maxCols = rows.maxOf { it.size }
            val ec = (c0 + maxCols - 1).coerceAtMost(16383)
            eventChannel.trySend(SheetEvent.SelectCell(
                GridSelection.of(r0, c0, er, ec), false))
        }
    }

    fun previousFind() {
        moveFind(-1)
    }

    fun redo() { invalidateFormatOps(); op { s ->
        val res = s.redo()
        // A result shorter than 6 entries or with res[0] == 0 means nothing was redone.
        if (res.size < 6 || res[0] == 0) return@op
        val struct = res[1] != 0
        if (struct) refreshGrid(s)  // a structural redo rebuilds the whole grid
        val rect = dirtyRectForResult(s, res, struct)
        eventChannel.trySend(SheetEvent.GridDirty(s.generation.value.toInt(), rect, struct))
        refreshCellState(s); formulaIndexDirty = true; scheduleAutosave()
    } }

    fun removeDocumentPassword() {
        outputPassword = null
        // Removing the password counts as a change only when the saved file had one.
        protectionDirty = savedOutputPassword != null
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    fun renameSheet(index: Int, name: String) {
        val newName = name.trim()
        if (newName.isEmpty()) return
        val oldName = _uiState.value.sheetNames.getOrNull(index)
        // Another sheet already has this name (case-insensitive).
        if (_uiState.value.sheetNames.any { it.equals(newName, ignoreCase = true) && !it.equals(oldName, ignoreCase = true) }) {
            toast(str(R.string.sh_name_exists))
            return
        }
        op { s -> s.renameSheet(index, newName) }
    }

    fun renderTile(sheet: Int, x: Float, y: Float, width: Float, height: Float, zoom: Float, bmp: Bitmap, onDone: Runnable) {
        // The session is read before launching, so the tile is drawn by the session current at
        // call time.
        val session = this.session
        viewModelScope.launch {
            session.renderTile(sheet, x, y, width, height, zoom, bmp)
            onDone.run()
        }
    }


    /**
     * Replace (single) — rewrites the cell containing the current match,
     * then re-runs Find. Only allowed in EDIT mode.
     */
    fun replaceCurrentFind() {
        if (_uiState.value.mode != SheetMode.EDIT) { toast(str(R.string.sh_find_edit_required)); return }
        val m = findMatches.getOrNull(_findState.value.current) ?: return
        val replacement = _findState.value.replacement
        op { s ->
            s.setCellText(m.sheet, m.row, m.col, replacement)
            s.breakUndoGroup()
            refreshGrid(s)
            // The selection collapses to the single replaced cell.
            val restoreAnchor = GridSelection.of(m.row, m.col, m.row, m.col)
            sel = restoreAnchor
            eventChannel.trySend(SheetEvent.SelectCell(restoreAnchor, true))
            refreshCellState(s)
            // Re-run Find so the current match anchor advances.
            op { s2 -> doFind(s2, _findState.value) }
        }
    }

    /** Replace (all) — rewrites every cell found by the last Find. Only allowed in EDIT mode. */
    fun replaceAllFind() {
        if (_uiState.value.mode != SheetMode.EDIT) { toast(str(R.string.sh_find_edit_required)); return }
        // The last Find stopped at its limit, so its matches are incomplete: nothing is replaced.
        if (_findState.value.limitReached) return
        val q = _findState.value.query
        if (q.isEmpty() || findMatches.isEmpty()) return
        // Several matches in one cell become one entry, so each cell is rewritten once.
        val snapshot = findMatches.map { Triple(it.sheet, it.row, it.col) }.distinct()
        val state = _findState.value
        op { s ->
            val flags = 0
            val byCell = mutableMapOf<Triple<Int, Int, Int>, String>()
            for (cell in snapshot) {
                val (sheet, r, c) = cell
                // Matches on sheets removed since the Find are skipped.
                if (sheet !in 0 until s.sheetCount) continue
                // An empty cell is treated as "".
                val curr = byCell.getOrPut(cell) { s.raw(sheet, r, c) ?: "" }
                val updated = sheetReplaceAll(curr, q, state.replacement, state.matchCase, flags)
                byCell[cell] = updated
            }
            val batch = SheetOpBatch()
            for ((pos, text) in byCell) batch.setCellText(pos.first, pos.second, pos.third, text)
            applyTracked(s, batch)
            s.breakUndoGroup()
            refreshGrid(s); refreshCellState(s); op { s2 -> doFind(s2, state) }
        }
    }

    /**
     * Resize a row or column via a header drag.
     */
    fun resizeAxis(isRow: Boolean, index: Int, sizePx: Float) {
        if (!canEdit()) return
        op { s ->
            if (isRow) {
                s.setRowHeight(si, index, sizePx)
            } else {
                s.setColWidth(si, index, sizePx)
            }
        }
    }

    companion object

}
