package com.sysafen.ezteditor.feature.sheets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SheetsViewModel(
    private val repository: DocumentRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(SheetsUiState())
    private val _formulaWorkbookIndex = MutableStateFlow(FormulaWorkbookIndex())
    private var sel: GridSelection = GridSelection()
    private var clip: SheetClip? = null
    private val saveFence = SavedGenerationFence()
    private var protectionDirty = false
    private var autosaveJob: Job? = null
    private var formulaIndexJob: Job? = null
    private var formulaIndexDirty = false
    private var exitAfterSaveRequested = false
    private var session: SheetSession? = null
    private var si = 0
    private var sourceUri: String? = null
    private var docKey: String = ""
    private val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)

    fun currentSelection(): GridSelection = sel

    // Copies at most 100 rows by 32 columns: raw inputs go to the internal clip, displayed text to the system clipboard.
    fun copySelection(cut: Boolean, toSystem: (String) -> Unit) = op { session ->
        val rows = minOf(sel.r2 - sel.r1 + 1, 100); val cols = minOf(sel.c2 - sel.c1 + 1, 32)
        clip = SheetClip(Array(rows) { r -> Array(cols) { c -> session.cellInput(si, sel.r1 + r, sel.c1 + c) } }, sel.r1, sel.c1, cut)
        val sb = StringBuilder()
        // Columns are tab-separated and every row ends in a newline, so a 2×2 block gives
        // "a\tb\nc\td\n".
        for (r in 0 until rows) { for (c in 0 until cols) { if (c > 0) sb.append('\t'); sb.append(session.cellDisplay(si, sel.r1 + r, sel.c1 + c)) }; sb.append('\n') }
        toSystem(sb.toString()); toast(str(if (cut) R.string.sh_cut_done else R.string.sh_copied), 1400)
    }

    fun delRows() { if (!canEdit()) return; op { val b = SheetOpBatch(); b.delRows(si, sel.r1, span(true)); applyTracked(it, b) } }

    fun delCols() { if (!canEdit()) return; op { val b = SheetOpBatch(); b.delCols(si, sel.c1, span(false)); applyTracked(it, b) } }

    fun deleteSheet(i: Int) {
        // The last remaining sheet is never deleted.
        if (_uiState.value.sheetNames.size <= 1) { toast(str(R.string.sh_last_sheet)); return }
        op { val b = SheetOpBatch(); b.deleteSheet(i); applyTracked(it, b) }
    }

    fun duplicateSheet(i: Int) = op { val b = SheetOpBatch(); b.duplicateSheet(i); applyTracked(it, b) }

    fun ensureFormulaIndex() {
        // A build already running is left alone rather than restarted.
        if (formulaIndexJob?.isActive == true) return
        // An empty index is always rebuilt, even when not marked dirty.
        if (!formulaIndexDirty && _formulaWorkbookIndex.value.sheets.isNotEmpty()) return
        scheduleFormulaIndex(session)
    }

    /**
     * A missing session counts as generation 0, and a pending protection change alone still counts
     * as unsaved.
     */
    fun documentHasChanges(): Boolean = saveFence.documentHasChanges(session?.generation?.value ?: 0) || protectionDirty

    fun exitWithoutChanges() {
        exitAfterSaveRequested = false
        // A document opened from a URI exits at once, leaving its autosaves and recent entry
        // untouched.
        if (sourceUri != null) { eventChannel.trySend(SheetEvent.ExitReady); return }
        // Autosave is cancelled before its files are discarded.
        autosaveJob?.cancel(); viewModelScope.launch {
            // A failed discard is ignored so the exit still happens.
            runCatching { repository.discardAutosaves(docKey) }; repository.removeRecentByKey(docKey); repository.saveLastSession(docKey, _uiState.value.title, false); eventChannel.trySend(SheetEvent.ExitReady)
        }
    }

    fun discardChangesForExit() {
        exitAfterSaveRequested = false
        autosaveJob?.cancel(); viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            // Untitled documents drop out of recents, while URI-backed ones stay listed and are
            // refreshed.
            if (sourceUri == null) repository.removeRecentByKey(docKey)
            else repository.touchRecent(sourceUri, _uiState.value.title, null, recentExt(), false, docKey)
            repository.saveLastSession(docKey, _uiState.value.title, false); eventChannel.trySend(SheetEvent.ExitReady)
        }
    }

}
