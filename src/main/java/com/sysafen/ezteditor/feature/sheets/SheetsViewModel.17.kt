package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SheetsViewModel(application: Application) : AndroidViewModel(application) {

    // ── Lifecycle / io ────────────────────────────────────────────────────────

    fun submitPassword(password: String) {
        val autosave = pendingPasswordAutosavePath
        if (autosave != null) {
            openAutosave(autosave, pendingPasswordAutosaveName, password)
        } else {
            pendingPasswordUri?.let { openUri(it, password, pendingPasswordRequireSaveAs) }
        }
    }

    // ── Formatting toggles ────────────────────────────────────────────────────

    // First argument is the engine's format bit, second the matching UI flag.
    fun toggleBold() = toggleFlag(8, UiFlagBold) { it.fontBold }
    fun toggleItalic() = toggleFlag(16, UiFlagItalic) { it.fontItalic }
    fun toggleUnderline() = toggleFlag(32, UiFlagUnderline) { it.underline }
    fun toggleStrike() = toggleFlag(64, UiFlagStrike) { it.strike }

    fun toggleWrap() {
        if (!canEdit()) return
        // Selection and sheet are captured before the lambda so the batch uses the values at call
        // time.
        val sel = sel; val sheet = si
        formatOp("flag-4096", coalesce = true) { s ->
            val batch = SheetOpBatch()
            batch.setWrap(sheet, sel.r1, sel.c1, sel.r2, sel.c2, true)
            applyTracked(s, batch)
        }
    }

    fun toggleMerge() {
        if (!canEdit()) return
        if (_uiState.value.cellState.merged) {
            op { s ->
                val batch = SheetOpBatch()
                batch.unmerge(si, sel.r1, sel.c1, sel.r2, sel.c2)
                applyTracked(s, batch)
            }
        } else {
            if (sel.single) { toast(str(R.string.sh_merge_hint)); return }
            op { s ->
                val batch = SheetOpBatch()
                batch.merge(si, sel.r1, sel.c1,
                    minOf(sel.r2, sel.r1 + 500), minOf(sel.c2, sel.c1 + 200))
                applyTracked(s, batch)
            }
        }
    }

    fun toggleFreeze() {
        if (!canEdit()) return
        op { s ->
            val batch = SheetOpBatch()
            if (_uiState.value.frozen) {
                batch.setFreeze(si, 0, 0)
                applyTracked(s, batch, rebuildLayout = true)
                toast(str(R.string.sh_unfreeze_done))
            } else if (sel.anchorR == 0 && sel.anchorC == 0) {
                toast(str(R.string.sh_freeze_hint))
            } else {
                batch.setFreeze(si, sel.anchorR, sel.anchorC)
                applyTracked(s, batch, rebuildLayout = true)
            }
        }
    }

    // ── Undo ──────────────────────────────────────────────────────────────────

    fun undo() {
        invalidateFormatOps()
        op { s ->
            val res = s.undo()
            // Fewer than six entries or a zero first entry means nothing was undone. A nonzero
            // second entry marks a structural change, so the grid is refreshed before the dirty
            // rect is computed.
            if (res.size < 6 || res[0] == 0) return@op
            val struct = res[1] != 0
            if (struct) refreshGrid(s)
            val dirty = dirtyRectForResult(s, res, struct)
            eventChannel.trySend(SheetEvent.GridDirty(s.generation.value.toInt(), dirty, struct))
            refreshCellState(s); formulaIndexDirty = true; scheduleAutosave()
        }
    }

    // ── Ribbon / panels ───────────────────────────────────────────────────────

    fun toggleRibbon(open: Boolean? = null) {
        // A null argument flips the state; the keyboard is hidden only when opening.
        val target = open ?: !_uiState.value.ribbonOpen
        if (target != _uiState.value.ribbonOpen) {
            _uiState.update { it.copy(ribbonOpen = target) }
            if (target) eventChannel.trySend(SheetEvent.HideKeyboard)
        }
    }

    // ── Find & Replace ────────────────────────────────────────────────────────

    fun updateFindReplace(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        val prev = _findState.value
        val changed = query != prev.query || matchCase != prev.matchCase || wholeWord != prev.wholeWord
        _findState.value = prev.copy(
            open = true,
            query = query, replacement = replacement, matchCase = matchCase, wholeWord = wholeWord,
            current = if (changed) -1 else prev.current,
        )
        if (changed) refreshFindMatches()
    }

    // ── Status bar stats ──────────────────────────────────────────────────────

    fun toggleStatsView() {
        statsExtended = !statsExtended
        // Cancelling the previous job keeps an older result from overwriting the new text.
        statsJob?.cancel()
        statsJob = viewModelScope.launch {
            val s = session ?: return@launch
            val text = if (sel.single) "" else statsText(s)
            _uiState.update { it.copy(statsText = text) }
        }
    }

    companion object {
        /**
         * These UI bits are separate from the engine bits 8, 16, 32 and 64; UiFlagStrike and the
         * engine's bold bit are both 8, so the two sets must not be mixed.
         */
        internal const val UiFlagBold = 1
        internal const val UiFlagItalic = 2
        internal const val UiFlagUnderline = 4
        internal const val UiFlagStrike = 8
    }
}
