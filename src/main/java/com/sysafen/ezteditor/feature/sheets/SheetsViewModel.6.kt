package com.sysafen.ezteditor.feature.sheets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel : ViewModel() {
    private lateinit var repository: DocumentRepository

    private lateinit var _uiState: kotlinx.coroutines.flow.MutableStateFlow<SheetsUiState>

    private lateinit var _gridInfo: MutableStateFlow<GridInfo>

    private lateinit var gridInfo: StateFlow<GridInfo>

    private lateinit var _findState: kotlinx.coroutines.flow.MutableStateFlow<FindReplaceState>

    private lateinit var sel: GridSelection

    private var docKey: String? = null
    private var session: SheetSession? = null
    private var sourceUri: String? = null
    private var si = 0 // active sheet
    private var autosaveJob: Job? = null
    private val opMutex = Mutex()

    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var sourcePasswordProtected = false

    private var findJob: Job? = null
    private var findMatches: List<SheetSearchMatch> = emptyList()

    private lateinit var sourceFormat: SheetsSourceFormat

    private lateinit var srcExt: String

    /**
     * XLS and CSV use their format's extension. Other formats keep the source extension.
     */
    private fun recentExt() = when (sourceFormat) {
        SheetsSourceFormat.LEGACY_XLS, SheetsSourceFormat.CSV -> sourceFormat.recentExt
        else -> srcExt
    }

    private suspend fun refreshCellState(s: SheetSession) {
        val st = s.cellState(si, sel.anchorR, sel.anchorC)
        val input = s.cellInput(si, sel.anchorR, sel.anchorC)
        _uiState.update {
            it.copy(
                nameRef = sheetRangeRef(sel), formulaText = input, cellState = st
            )
        }
    }

    private fun refreshFindMatches() {
        val s = _findState.value
        if (!s.open) return
        findJob?.cancel()
        // An empty query clears the counts without taking the lock or searching.
        if (s.query.isEmpty()) {
            findMatches = emptyList()
            _findState.update {
                it.copy(count = 0, current = -1, status = "", searching = false, limitedResults = false)
            }
            return
        }
        val requested = s
        findJob = viewModelScope.launch {
            // Together with cancelling the previous job, this debounce means rapid typing only
            // searches the last query.
            delay(120)
            _findState.update { it.copy(searching = true) }
            opMutex.withLock {
                session?.searchChunks()
            }.orEmpty().let { matches ->
                val found = withContext(Dispatchers.Default) {
                    matches
                }
                val latest = _findState.value
                // If the query, case or whole-word option changed or find was closed during the
                // search, these results are dropped. The newer job publishes its own results.
                if (!latest.open || latest.query != requested.query || latest.matchCase != requested.matchCase || latest.wholeWord != requested.wholeWord) {
                    return@launch
                }
                findMatches = found
                // This keeps the current index inside the new list. For example, current 7 with 3
                // matches becomes 2, and no matches gives -1.
                val pos = if (found.isEmpty()) -1 else latest.current.coerceIn(0, found.lastIndex)
                _findState.update {
                    it.copy(
                        searching = false,
                        count = found.size,
                        current = pos,
                        status = matchLabel(found.getOrNull(pos)),
                        limitedResults = found.size >= 20_000
                    )
                }
                if (pos >= 0) selectFindMatch(pos)
            }
        }
    }

    private suspend fun refreshGrid(s: SheetSession) {
        _gridInfo.value = s.gridInfo(si)
    }

    // --- session restore / recovery ---

    private fun rewriteRecoveryForProtection() {
        // The pending autosave is cancelled before old autosaves are discarded, so it cannot write
        // one afterwards.
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            repository.touchRecent(sourceUri, _uiState.value.title, null, saveExt(), false, docKey)
            repository.saveLastSession(docKey, _uiState.value.title, false)
            // A zero delay exports at once, but only if the persistence and change checks pass.
            scheduleAutosave(0)
        }
    }

    private suspend fun savedRecovery(bytes: ByteArray, output: String): String {
        // A failed discard is ignored so the saved snapshot is still synced.
        runCatching { repository.discardAutosaves(docKey) }
        return syncSavedSnapshot(bytes, output)
    }

    private fun scheduleAutosave(delayMs: Long = 3_000) {
        // A password-protected source is never autosaved until an output password, current or
        // saved, is known.
        val canPersist = !sourcePasswordProtected || outputPassword != null || savedOutputPassword != null
        if (!canPersist) return
        if (session == null || !documentHasChanges()) return
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch {
            if (delayMs > 0) delay(delayMs)
            // Autosave is skipped while a save is running.
            if (_uiState.value.saving) return@launch
            try {
                // Exporting under opMutex keeps it from interleaving with other session
                // operations. A null session ends the job.
                val bytes = opMutex.withLock { session?.exportBytes(recentExt(), outputPassword) } ?: return@launch
                repository.saveAutosave(docKey, recentExt(), bytes)
                repository.saveLastSession(docKey, _uiState.value.title, true)
            } catch (e: Exception) {
                // Backup is best-effort; a failed autosave must not interrupt editing.
            }
        }
    }

}
