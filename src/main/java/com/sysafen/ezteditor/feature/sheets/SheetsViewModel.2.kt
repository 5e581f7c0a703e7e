package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.newDocumentKey
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

class SheetsViewModel(app: Application) : AndroidViewModel(app) {

    private companion object {
        @Deprecated("Deprecated")
        const val EAGER_SMART_ACTION_CELL_LIMIT = 75000L
    }

    private val repository = DocumentRepository(app)
    private val pipeJobs = mutableListOf<kotlinx.coroutines.Job>()
    private val opMutex = Mutex()
    private val formatOps = OperationCoalescer<SheetFormatOp>()
    private val _uiState = MutableStateFlow(SheetsUiState())
    val uiState: StateFlow<SheetsUiState> = _uiState
    private val _gridInfo = MutableStateFlow(GridInfo())
    val gridInfo: StateFlow<GridInfo> = _gridInfo

    private val _documentFonts = MutableStateFlow<List<String>>(emptyList())
    val documentFonts: StateFlow<List<String>> = _documentFonts

    private val _fontRevision = MutableStateFlow(0L)
    val fontRevision: StateFlow<Long> = _fontRevision

    private val _editStatus = MutableStateFlow(DocumentEditStatus())
    val editStatus: StateFlow<DocumentEditStatus> = _editStatus

    private val _findState = MutableStateFlow(FindReplaceState())
    val findState: StateFlow<FindReplaceState> = _findState
    private var findMatches: List<SheetSearchMatch> = emptyList()

    private val _formulaWorkbookIndex = MutableStateFlow(FormulaWorkbookIndex())
    val formulaWorkbookIndex: StateFlow<FormulaWorkbookIndex> = _formulaWorkbookIndex

    private var formulaIndexDirty = true

    // URI of the user file this document is saved to; null when it has none.
    private var sourceUri: String? = null

    // Key identifying this document in the repository; rebound by [adoptSession].
    var docKey: String = newDocumentKey("sheet")
        private set

    // Format of the currently open book's source.
    internal var sourceFormat: SheetsSourceFormat = SheetsSourceFormat.GENERATED
        private set

    // Rich-content warning — shown once per open.
    private var richWarned = false

    // Extension of the autosave file.
    private var srcExt: String = "xlsx"

    private val saveFence = SavedGenerationFence()
    private var savedOutputPassword: String? = null
    private var outputPassword: String? = null
    private var sourcePasswordProtected = false
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName: String = ""
    private var pendingPasswordFormat: String = ""
    private var pendingPasswordRequireSaveAs = false
    private var protectionDirty = false
    private var exitAfterSaveRequested = false
    private var booted = false
    private var formatEpoch = 0
    private var onOffsetsReady: Function<Unit>? = null

    // The open document and its active sheet index.
    private var session: SheetSession? = null
    private var si: Int = 0

    // Viewport geometry supplied by the UI.
    private var viewportWidthPx: Float = 1080f
    private var displayDensity: Float = 1f

    // Current grid selection.
    private var sel: GridSelection = GridSelection()

    private var clip: SheetClip? = null
    private var sourceSizeBytes = 0L
    private var statsExtended = false

    private var autosaveJob: kotlinx.coroutines.Job? = null
    private var mergeJob: kotlinx.coroutines.Job? = null
    private var statsJob: kotlinx.coroutines.Job? = null
    private var findJob: kotlinx.coroutines.Job? = null
    private var formulaIndexJob: kotlinx.coroutines.Job? = null


    /**
     * trySend returns a failure instead of suspending once the buffer is full, and receiveAsFlow
     * hands each event to only one collector.
     */
    private val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)
    val events = eventChannel.receiveAsFlow()

    /** True when the active sheet is protected. */
    private fun activeSheetProtected(): Boolean =
        session?.meta?.value?.sheets?.elementAtOrNull(si)?.protected == true

    /**
     * Replaces the open document with newSession, rebinds the key, resets the selection and UI
     * state, and records the document as recent.
     */
    private suspend fun adoptSession(
        newSession: SheetSession,
        key: String,
        newDisplayName: String,
        newMode: SheetMode = SheetMode.READ,
        passwordProtected: Boolean = false,
    ) {
        // Closing first cancels the old session's collectors and jobs, so none of them run against
        // the session that replaces it.
        closeSession()
        session = newSession
        docKey = key
        // The fence starts at the new session's generation; the flag records whether a user file
        // backs this document.
        saveFence.reset(newSession.generation.value.toInt(), sourceUri != null)
        sel = GridSelection()
        richWarned = false
        // Re-register the flow collectors on THIS session (closeSession cancelled the previous
        // registrations).
        pipeJobs += viewModelScope.launch {
            newSession.cellState.mapNotNull { it }.collectLatest { cell ->
                // Skip a cell state produced for an older generation.
                val r = cell.rev
                // A cell state without a revision is always accepted.
                if (r != null && r != newSession.generation.value.toInt()) return@collectLatest
                _uiState.update { s -> s.copy(cell = cell, cellAddress = cell.address) }
            }
        }
        pipeJobs += viewModelScope.launch {
            newSession.cellRepair.mapNotNull { it }.collectLatest { rep ->
                refreshGrid(newSession)
                // The grid is refreshed for every repair, but the event and the selection change
                // apply only when the repair matches the current generation.
                if (rep.rev == newSession.generation.value.toInt()) {
                    eventChannel.trySend(
                        SheetEvent.GridDirty(rep.rev, floatArrayOf(0f, 0f, totalColsFn().toFloat(), totalRowsFn().toFloat()), true)
                    )
                    // A stale callback must not change the selection.
                    if (rep.selectionEpoch == sel.repairEpoch) {
                        sel = rep.selection
                        _gridInfo.update { it.copy(activeRow = sel.activeRow, activeCol = sel.activeCol) }
                        // While a cell is being edited, the repaired selection is stored but not
                        // pushed to the grid or the cell bar.
                        if (!isEditing) {
                            selectionRequested(sel)
                            refreshCellState(newSession)
                        }
                        updateEditStatus()
                    }
                }
            }
        }
        _uiState.update { SheetsUiState(newMode, newDisplayName) }
        // Reset before the metadata refresh so the index never points past the new book's sheets
        // in between.
        si = 0
        newSession.refreshMeta()
        // A failed font lookup leaves the list empty instead of aborting the open.
        _documentFonts.value = runCatching { newSession.documentFontNames() }.getOrDefault(emptyList())
        si = newSession.meta.value.active   // honor the file's active sheet
        refreshGrid(newSession)
        eventChannel.trySend(SheetEvent.SheetLoaded(passwordProtected))
        // A placeholder index with no extra entries; the dirty flag asks for a full rebuild later.
        _formulaWorkbookIndex.value = FormulaWorkbookIndexBuilder.build(newSession.meta.value, emptyList())
        formulaIndexDirty = true
        onSelectionChanged(GridSelection())
        updateEditStatus()
        if (newSession.meta.value.hasRichParts && !richWarned) {
            richWarned = true
            toast(str(R.string.sh_rich_note), 6500)
        }
        // Only an autosave without a user file counts as a draft to resume.
        val hasAutosave = sourceUri == null && autosavePathOrNull() != null
        // A document with a user file is never recorded as having a draft to resume.
        repository.saveLastSession(docKey, newDisplayName, hasAutosave)
        repository.touchRecent(sourceUri, newDisplayName, autosavePathOrNull(), recentExt(), hasAutosave, docKey)
    }

    /**
     * Applies a batch to a session, then updates the grid, events and autosave according to what
     * the result reports as dirty.
     */
    private suspend fun applyTracked(
        targetSession: SheetSession,
        batch: SheetOpBatch,
        bulkHint: Boolean = false,
        targetSheet: Int = si,
    ) {
        val dirty = targetSession.apply(batch)
        // A result shorter than six entries, or with a zero first entry, counts as no change, so
        // the grid, events, formula index and autosave are all left alone.
        if (dirty.size < 6 || dirty[0] == 0) return
        // A non-zero dirty[1] or bulkHint requests a full grid refresh.
        val full = dirty[1] != 0 || bulkHint
        // Writes to a sheet other than the active one skip the grid refresh and events but still
        // mark the formula index dirty and schedule an autosave.
        val active = targetSheet == si
        val absRect = dirtyRectForResult(targetSession, dirty, full, targetSheet)
        if (full && active) refreshGrid(targetSession)   // full repack precedes the event
        if (active) {
            eventChannel.trySend(SheetEvent.GridDirty(targetSession.generation.value.toInt(), absRect, full))
            refreshCellState(targetSession)   // reflect the write in the cell bar / toolbar state
        }
        formulaIndexDirty = true
        scheduleAutosave()
    }

    /** Path of the autosave file when it exists on disk, else null. */
    private fun autosavePathOrNull(): String? {
        // The path depends on docKey and srcExt, so it changes when either one changes.
        val f = repository.autosaveFile(docKey, srcExt)
        return if (f.exists()) f.absolutePath else null
    }

    /** Edit mode and an unprotected active sheet. */
    private fun canEdit(): Boolean =
        _uiState.value.mode == SheetMode.EDIT && !activeSheetProtected().also {
            if (it) toast(str(R.string.sh_sheet_protected), 5000)
        }

    private fun closeSession() {
        // Format ops are invalidated first, and jobs are cancelled before the session closes, so
        // no queued work reaches a closed session.
        invalidateFormatOps()
        pipeJobs.forEach { it.cancel() }
        pipeJobs.clear()
        autosaveJob?.cancel()
        statsJob?.cancel()
        mergeJob?.cancel()
        findJob?.cancel()
        formulaIndexJob?.cancel()
        _formulaWorkbookIndex.value = FormulaWorkbookIndex()
        formulaIndexDirty = true
        session?.close()
        session = null
    }
}
