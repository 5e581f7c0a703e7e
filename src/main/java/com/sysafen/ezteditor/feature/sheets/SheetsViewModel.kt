/*
 * Holds one open spreadsheet session and turns user actions into engine calls, publishing results
 * through state flows and one-off events through a buffered channel. Edits first pass a guard such
 * as canEdit or a cell limit. They then run in op or formatOp under opMutex, build a SheetOpBatch
 * and go through applyTracked, which applies it, refreshes the view, sends GridDirty, marks the
 * formula index dirty and schedules autosave. The openUri, openAutosave and newDoc paths, and
 * exportAs for an export in the save format, all end in adoptSession, which closes the old
 * session, resets state and subscribes to the new session's flows. Saves and exports take the same
 * mutex, encrypt xlsx output when outputPassword is set and record the saved generation in
 * saveFence. Selection, sheet, mode, undo and redo changes bump formatEpoch, so formatting queued
 * for the old target is skipped.
 */
package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.CellState
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentSearch
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch
import com.sysafen.ezteditor.core.engine.newDocumentKey
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Storage used for reading sources, writing saves and exports, autosave files, the recent list
     * and the last-session record.
     */
    internal val repository = DocumentRepository(app)

    /**
     * Collector jobs for the current session's meta and generation flows; closeSession cancels and
     * clears them so a replaced session stops feeding this view model.
     */
    private val pipeJobs = mutableListOf<kotlinx.coroutines.Job>()

    // Serializes engine mutations and saves.
    internal val opMutex = Mutex()

    /**
     * Pending formatting operations keyed by operation kind; formatOp offers into it and drains
     * it, and invalidateFormatOps clears whatever is still pending.
     */
    private val formatOps = OperationCoalescer<SheetFormatOp>()

    /**
     * adoptSession replaces this state wholesale for each newly opened document, while the other
     * methods change single fields through update.
     */
    internal val _uiState = MutableStateFlow(SheetsUiState())

    val uiState: StateFlow<SheetsUiState> = _uiState

    private val _gridInfo = MutableStateFlow(GridInfo())

    val gridInfo: StateFlow<GridInfo> = _gridInfo

    private val _documentFonts = MutableStateFlow<List<String>>(emptyList())

    val documentFonts: StateFlow<List<String>> = _documentFonts

    /**
     * Bumped by onExternalFontsChanged so observers can redraw after the available fonts change.
     */
    private val _fontRevision = MutableStateFlow(0L)

    val fontRevision: StateFlow<Long> = _fontRevision

    private val _editStatus = MutableStateFlow(DocumentEditStatus())

    val editStatus: StateFlow<DocumentEditStatus> = _editStatus

    internal val _findState = MutableStateFlow(FindReplaceState())

    val findState: StateFlow<FindReplaceState> = _findState

    /**
     * Matches from the last completed search; the find state's current index points into this
     * list, and both replace actions read cell positions from it.
     */
    private var findMatches: List<SheetSearchMatch> = emptyList()

    internal val _formulaWorkbookIndex = MutableStateFlow(FormulaWorkbookIndex())

    internal val formulaWorkbookIndex: StateFlow<FormulaWorkbookIndex> = _formulaWorkbookIndex

    /**
     * Set after edits, undo and redo; ensureFormulaIndex starts a rebuild only while this is set
     * or the index has no sheets.
     */
    private var formulaIndexDirty = true

    // The document's source URI; Save overwrites it in place when the source allows it.
    internal var sourceUri: String? = null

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

    /**
     * Records which session generation was last saved; documentHasChanges compares the live
     * generation against it.
     */
    private val saveFence = SavedGenerationFence()

    /**
     * Password the file on disk was last opened or saved with; setDocumentPassword and
     * removeDocumentPassword compare against it to decide whether protection changed.
     */
    private var savedOutputPassword: String? = null

    /**
     * Password applied to the next xlsx export; null means output is written without encryption.
     */
    private var outputPassword: String? = null

    /**
     * True when the source needed a password; scheduleAutosave refuses to persist such a document
     * unless a current or saved password is known.
     */
    private var sourcePasswordProtected = false

    /**
     * File awaiting a password retry; submitPassword reopens it with the entered password when no
     * autosave retry is pending.
     */
    private var pendingPasswordUri: Uri? = null

    /**
     * Autosave path awaiting a password; when set, submitPassword retries this autosave instead of
     * pendingPasswordUri.
     */
    private var pendingPasswordAutosavePath: String? = null

    private var pendingPasswordAutosaveName: String = ""

    /**
     * Protection format reported by the first PasswordRequired failure, reused as the label when a
     * later WrongPassword asks again.
     */
    private var pendingPasswordFormat: String = ""

    /**
     * Save As requirement of the pending open, handed back to openUri on retry.
     */
    private var pendingPasswordRequireSaveAs = false

    /**
     * Set when the password was added, changed or removed since the last save, so
     * documentHasChanges reports true even without a new generation.
     */
    private var protectionDirty = false

    /**
     * Armed by saveCurrent(true); a successful save, or an export in the save format, then sends
     * ExitReady, while failed exports and cancelExitAfterSave clear it.
     */
    private var exitAfterSaveRequested = false

    /**
     * Makes boot act only once per view model, so a recreated screen does not reopen the document.
     */
    private var booted = false

    /**
     * Incremented by invalidateFormatOps; each queued format op records the value at enqueue time
     * and runs only if it still matches.
     */
    private var formatEpoch = 0

    /** Receives the column/row offsets requested through [onNeedOffsets]. */
    var onOffsetsReady: ((Int, FloatArray, Int, FloatArray, FloatArray, FloatArray) -> Unit)? = null

    /**
     * Null before the first open and between closeSession and the next adoptSession; op and
     * formatOp do nothing while it is null.
     */
    internal var session: SheetSession? = null

    /**
     * Active sheet index used by grid, cell and batch calls in this class; sheetIndex exposes the
     * same value.
     */
    internal var si = 0

    // Viewport geometry supplied by the UI.
    internal var viewportWidthPx: Float = 1080f

    /**
     * fitScreen divides viewportWidthPx by this before computing the zoom.
     */
    internal var displayDensity: Float = 1f

    /**
     * Current grid selection; onSelectionChanged replaces it, and refreshCellState reads its
     * anchor cell.
     */
    internal var sel: GridSelection = GridSelection()

    /**
     * Internal clipboard filled by copySelection and read by paste; it holds raw cell inputs so
     * formulas can be shifted when pasted.
     */
    private var clip: SheetClip? = null

    /**
     * Byte size of the opened or last exported source, reported in the smart-action context.
     */
    private var sourceSizeBytes = 0L

    /**
     * Chooses the MIN/MAX stats line over the sum line; toggleStatsView flips it.
     */
    private var statsExtended = false

    /**
     * Newest pending autosave; scheduleAutosave cancels it before starting another, and saves,
     * non-PDF exports, exits and protection changes cancel it too.
     */
    private var autosaveJob: kotlinx.coroutines.Job? = null

    private var mergeJob: kotlinx.coroutines.Job? = null

    private var statsJob: kotlinx.coroutines.Job? = null

    private var findJob: kotlinx.coroutines.Job? = null

    private var formulaIndexJob: kotlinx.coroutines.Job? = null

    /**
     * One-off UI events; every sender uses trySend, which never suspends and fails instead of
     * sending when the buffer is full.
     */
    internal val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)

    val events = eventChannel.receiveAsFlow()

    /** True when the active sheet is protected. */
    private fun activeSheetProtected(): Boolean =
        session?.meta?.value?.sheets?.elementAtOrNull(si)?.protected == true

    private suspend fun adoptSession(
        newSession: SheetSession,
        key: String,
        newDisplayName: String,
        newMode: SheetMode = SheetMode.READ,
        passwordProtected: Boolean = false,
    ) {
        // Closing first cancels the old collectors and jobs, so nothing from the previous session
        // writes into the state reset below.
        closeSession()
        session = newSession
        docKey = key
        // Rebases the save fence on the new session's generation; openAutosave calls markUnsaved
        // right after so a recovered draft still counts as changed.
        saveFence.reset(newSession.generation.value.toInt(), sourceUri != null)
        sel = GridSelection()
        richWarned = false
        // The state is reset before the collectors start, so the sheet names their first meta
        // brings are not wiped.
        _uiState.update { SheetsUiState(newMode, newDisplayName) }
        // Re-register the flow collectors on THIS session (closeSession cancelled the previous
        // registrations).
        pipeJobs += viewModelScope.launch { newSession.meta.collect(AdoptSessionMetaCollector(this@SheetsViewModel, newSession)) }
        pipeJobs += viewModelScope.launch { newSession.generation.collect(AdoptSessionGenerationCollector(this@SheetsViewModel)) }
        // si is zeroed before refreshMeta and then taken from the refreshed meta's active sheet,
        // so the grid and cell reads below use the file's active sheet.
        si = 0
        newSession.refreshMeta()
        // A failure reading the font names leaves an empty list instead of failing the open.
        _documentFonts.value = runCatching { newSession.documentFontNames() }.getOrDefault(emptyList())
        si = newSession.meta.value.active   // honor the file's active sheet
        refreshGrid(newSession)
        eventChannel.trySend(SheetEvent.SheetLoaded(passwordProtected))
        // Seeds the formula index from the sheet meta with an empty list and marks it dirty, so
        // the next ensureFormulaIndex schedules a rebuild.
        _formulaWorkbookIndex.value = FormulaWorkbookIndexBuilder.build(newSession.meta.value, emptyList())
        formulaIndexDirty = true
        // Goes through the normal selection path, resetting cell bar, merge expansion and stats
        // for the new document.
        onSelectionChanged(GridSelection())
        updateEditStatus()
        if (newSession.meta.value.hasRichParts && !richWarned) {
            richWarned = true
            toast(str(R.string.sh_rich_note), 6500)
        }
        // Only an autosave without a user file counts as a draft to resume.
        val hasAutosave = sourceUri == null && autosavePathOrNull() != null
        repository.saveLastSession(docKey, newDisplayName, hasAutosave)
        repository.touchRecent(sourceUri, newDisplayName, autosavePathOrNull(), recentExt(), hasAutosave, docKey)
    }

    internal suspend fun applyTracked(
        targetSession: SheetSession,
        batch: SheetOpBatch,
        bulkHint: Boolean = false,
        targetSheet: Int = si,
    ) {
        // Index 0 is non-zero when anything changed and indexes 2..5 hold the changed cell range;
        // a short result or a zero at index 0 returns here with no refresh and no autosave.
        val dirty = targetSession.apply(batch)
        if (dirty.size < 6 || dirty[0] == 0) return
        // A non-zero dirty[1] or bulkHint requests a full grid refresh.
        val full = dirty[1] != 0 || bulkHint
        // Edits aimed at a sheet other than the visible one skip the grid, event and cell bar
        // updates, but still mark the formula index dirty and schedule autosave.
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
        val f = repository.autosaveFile(docKey, srcExt)
        return if (f.exists()) f.absolutePath else null
    }

    /** Edit mode and an unprotected active sheet. */
    private fun canEdit(): Boolean =
        _uiState.value.mode == SheetMode.EDIT && !activeSheetProtected().also {
            // Because of the short-circuit, the protection check and its toast happen only in EDIT
            // mode; READ mode simply returns false.
            if (it) toast(str(R.string.sh_sheet_protected), 5000)
        }

    private fun closeSession() {
        // Bumps the epoch so format operations still queued for the old session are skipped.
        invalidateFormatOps()
        pipeJobs.forEach { it.cancel() }
        pipeJobs.clear()
        autosaveJob?.cancel()
        statsJob?.cancel()
        mergeJob?.cancel()
        findJob?.cancel()
        formulaIndexJob?.cancel()
        // Index and dirty flag are reset so the next session starts from an empty index.
        _formulaWorkbookIndex.value = FormulaWorkbookIndex()
        formulaIndexDirty = true
        session?.close()
        session = null
    }

    /**
     * Screen rectangle, padded by two pixels, that covers the cells at [range] 2..3 and 4..5,
     * or null when no partial repaint is possible.
     */
    private suspend fun dirtyRectForResult(
        session: SheetSession,
        range: IntArray,
        fullRefresh: Boolean,
        sheet: Int = si,
    ): FloatArray? {
        // A full refresh repaints everything, and a negative start row means the engine reported
        // no cell range.
        if (fullRefresh) return null
        if (range[2] < 0) return null
        val first = session.cellRect(sheet, range[2], range[3])
        val last = session.cellRect(sheet, range[4], range[5])
        // Union of both cell rects, grown by 2 px on each side: first (10,20,50,18) and last
        // (60,38,50,18) give left 10, top 20, width 110-10+4=104, height 56-20+4=40, so
        // (8,18,104,40) is returned.
        if (first.size >= 4 && last.size >= 4) {
            val left = min(first[0], last[0])
            val top = min(first[1], last[1])
            return floatArrayOf(
                left - 2f,
                top - 2f,
                max(first[0] + first[2], last[0] + last[2]) - left + 4f,
                max(first[1] + first[3], last[1] + last[3]) - top + 4f,
            )
        }
        return null
    }

    /** Widens [selection] until it fully covers every merged range it touches. */
    internal suspend fun expandToMerges(session: SheetSession, selection: GridSelection): GridSelection {
        // Merged area around the cell as [r1, c1, r2, c2], or null when the cell has no visible rect.
        suspend fun mergeBounds(row: Int, col: Int): IntArray? {
            // A merged cell's rect spans the whole merged area, so hit-testing half a pixel inside
            // its two corners yields the merge's first and last cells.
            val rect = session.cellRect(si, row, col)
            if (rect.size < 4 || rect[2] <= 0f || rect[3] <= 0f) return null
            val topLeft = session.hitCell(si, rect[0] + 0.5f, rect[1] + 0.5f)
            val bottomRight = session.hitCell(si, rect[0] + rect[2] - 0.5f, rect[1] + rect[3] - 0.5f)
            if (topLeft.size >= 2 && bottomRight.size >= 2 && topLeft[0] >= 0 && bottomRight[0] >= 0) {
                return intArrayOf(topLeft[0], topLeft[1], bottomRight[0], bottomRight[1])
            }
            return null
        }

        var r1 = selection.r1
        var c1 = selection.c1
        var r2 = selection.r2
        var c2 = selection.c2
        // Large selections are left alone.
        if (r2 - r1 > 300 || c2 - c1 > 100) return selection
        // Each pass scans only the current border cells, and growth can expose new merges on the
        // new border, so passes repeat up to four times until nothing changes; selecting row 1,
        // column 1 inside a merge covering rows 1..2 and columns 1..2 grows to that merge in pass
        // one and stops in pass two.
        repeat(4) {
            var changed = false
            // Top and bottom edge rows.
            for (c in c1..c2) {
                // A one-row selection scans its single row once instead of twice.
                for (r in if (r1 == r2) intArrayOf(r1) else intArrayOf(r1, r2)) {
                    val bounds = mergeBounds(r, c)
                    if (bounds != null) {
                        if (bounds[0] < r1) { r1 = bounds[0]; changed = true }
                        if (bounds[1] < c1) { c1 = bounds[1]; changed = true }
                        if (bounds[2] > r2) { r2 = bounds[2]; changed = true }
                        if (bounds[3] > c2) { c2 = bounds[3]; changed = true }
                    }
                }
            }
            // Left and right edge columns of the rows in between.
            for (r in r1 + 1 until r2) {
                for (c in if (c1 == c2) intArrayOf(c1) else intArrayOf(c1, c2)) {
                    val bounds = mergeBounds(r, c)
                    if (bounds != null) {
                        if (bounds[0] < r1) { r1 = bounds[0]; changed = true }
                        if (bounds[1] < c1) { c1 = bounds[1]; changed = true }
                        if (bounds[2] > r2) { r2 = bounds[2]; changed = true }
                        if (bounds[3] > c2) { c2 = bounds[3]; changed = true }
                    }
                }
            }
            if (!changed) return GridSelection.of(r1, c1, r2, c2)
        }
        // After four passes the last bounds are returned, even if another pass could still grow
        // them.
        return GridSelection.of(r1, c1, r2, c2)
    }

    internal suspend fun exportBytes(session: SheetSession, extension: String): ByteArray {
        // Any extension other than ods or pdf is exported as xlsx.
        val bytes = when (extension) {
            "xlsx" -> session.exportXlsx()
            "ods" -> session.exportOds()
            "pdf" -> session.exportPdf()
            else -> session.exportXlsx()
        }
        // Only xlsx output is password-protected.
        if (extension == "xlsx") outputPassword?.let {
            // Encryption runs on the Default dispatcher, keeping that CPU work off the caller's
            // thread.
            return withContext(Dispatchers.Default) { OfficeCrypto.protectOoxml(bytes, it) }
        }
        return bytes
    }

    /**
     * The mask selects the flag field, and the flag takes value when enabled or 0 otherwise: (8,
     * 1, true) gives flagsValue 1, (8, 1, false) gives 0.
     */
    internal fun flagPatch(index: Int, value: Int, enabled: Boolean): SheetStylePatch = SheetStylePatch(index, flagsValue = if (enabled) value else 0)

    /**
     * Runs block on the current session under opMutex, so engine calls never overlap; nothing runs
     * without a session, and failures other than cancellation become a toast.
     */
    private fun op(block: suspend (SheetSession) -> Unit) {
        viewModelScope.launch {
            try {
                opMutex.withLock {
                    session?.let { block(it) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                toast(t.message ?: "Spreadsheet operation failed", 5000)
            }
        }
    }

    // Operations queued under an older epoch are skipped when they run.
    private fun formatOp(
        key: String,
        coalesce: Boolean = false,
        block: suspend (SheetSession) -> Unit,
    ) {
        // The op carries the epoch at enqueue time; a later selection, sheet, mode, document, undo
        // or redo change bumps formatEpoch, so the op is skipped when drained.
        val op = SheetFormatOp(formatEpoch, block)
        // Toggles use offerToggle and other keys offerLatest; a drain coroutine is launched only
        // when the offer returns true.
        if (if (coalesce) formatOps.offerToggle(key, op) else formatOps.offerLatest(key, op)) {
            viewModelScope.launch {
                try {
                    // Takes queued ops for this key one at a time, each under opMutex, until
                    // finishIfIdle returns true.
                    while (true) {
                        val next = formatOps.take(key)
                        if (next != null) {
                            try {
                                opMutex.withLock {
                                    if (next.epoch == formatEpoch) {
                                        session?.let { next.block(it) }
                                    }
                                }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (t: Throwable) {
                                // A failing op only raises a toast; the loop carries on with the
                                // next queued op.
                                toast(t.message ?: "Formatting failed", 5000)
                            }
                        }
                        if (formatOps.finishIfIdle(key)) return@launch
                    }
                } catch (t: Throwable) {
                    // On cancellation or any escaping failure the key is released, so a later
                    // offer can start a new drain.
                    formatOps.release(key)
                    throw t
                }
            }
        }
    }

    /**
     * Called before selection, sheet, mode, document, undo and redo changes, so formatting queued
     * for the old target never runs against the new one.
     */
    private fun invalidateFormatOps() {
        formatEpoch++
        formatOps.clearPending()
    }

    private fun matchLabel(match: SheetSearchMatch?): String {
        if (match == null) return ""
        // A sheet index without a name in uiState yields an empty sheet part in the label.
        val sheetName = _uiState.value.sheetNames.getOrNull(match.sheet) ?: ""
        return "$sheetName!${sheetRefA1(match.row, match.col)} • ${match.preview}"
    }

    private fun moveFind(delta: Int) {
        if (findMatches.isEmpty()) return
        // A current position of -1, meaning none selected yet, counts as 0.
        val current = _findState.value.current.coerceAtLeast(0)
        // Wraps in both directions: with 5 matches, current 4 and delta 1 give 0, and current 0
        // and delta -1 give (-1+5)%5 = 4.
        val next = ((current + delta) + findMatches.size) % findMatches.size
        _findState.update { it.copy(current = next, label = matchLabel(findMatches[next])) }
        selectFindMatch(next)
    }

  // Reopens an autosaved spreadsheet; asks for a password when the file is protected.
  private fun openAutosave(path: String, displayName: String, password: String? = null) {
    // Holds opMutex for the whole open, so it cannot interleave with edits or saves; on success
    // the document has no source URI, so a later saveCurrent asks for Save As.
    viewModelScope.launch {
      opMutex.withLock {
        try {
          val bytes = repository.readAutosave(path)
          if (bytes == null) {
            toast(str(R.string.sh_open_fail, path), 6000)
            return@launch
          }
          // A path without an extension is treated as xlsx.
          val ext = File(path).extension.lowercase().ifEmpty { "xlsx" }
          // The probe records whether the draft file itself is password-protected, which decides
          // sourcePasswordProtected below.
          val probe = OfficeCrypto.probe(bytes, File(path).name)
          val h =
              withContext(Dispatchers.Default) {
                if (password == null) SheetSession.openBytes(bytes, ext)
                else SheetSession.openBytesWithPassword(bytes, password, ext)
              }
          // A null session means the engine refused the bytes; its last error goes into the toast.
          if (h != null) {
            pendingPasswordUri = null
            pendingPasswordAutosavePath = null
            pendingPasswordAutosaveName = ""
            pendingPasswordFormat = ""
            // A recovered draft is not a user file: no source URI and a generated source format,
            // with ods kept and every other extension recorded as xlsx.
            sourceUri = null
            srcExt = if (ext == "ods") "ods" else "xlsx"
            sourceFormat = SheetsSourceFormat.GENERATED
            sourceSizeBytes = bytes.size.toLong()
            sourcePasswordProtected = probe.passwordRequired
            // The entered password is kept for re-encryption only when the draft was encrypted
            // OOXML.
            outputPassword =
                if (password != null && probe.type == OfficeProtectionType.OOXML) password
                else null
            savedOutputPassword = outputPassword
            protectionDirty = false
            // The autosave file name without extension becomes the document key, so further
            // autosaves use the same key.
            adoptSession(h, File(path).name.substringBeforeLast('.'), displayName)
            // Called after adoptSession has rebased the fence, so the recovered draft counts as
            // changed.
            saveFence.markUnsaved()
            updateEditStatus()
          } else {
            toast(str(R.string.sh_open_fail, SheetSession.lastError()), 6000)
          }
        } catch (e: OfficeCryptoException.PasswordRequired) {
          // Path and name are kept for submitPassword to retry this autosave; pendingPasswordUri
          // is cleared so the retry cannot pick a file instead.
          pendingPasswordUri = null
          pendingPasswordAutosavePath = path
          pendingPasswordAutosaveName = displayName
          pendingPasswordFormat = e.format
          eventChannel.trySend(SheetEvent.RequestPassword(e.format, false))
        } catch (e: OfficeCryptoException.WrongPassword) {
          pendingPasswordUri = null
          pendingPasswordAutosavePath = path
          pendingPasswordAutosaveName = displayName
          // Reuses the format from the earlier PasswordRequired failure, labelled Office when none
          // was recorded.
          val format = pendingPasswordFormat.ifBlank { "Office" }
          eventChannel.trySend(SheetEvent.RequestPassword(format, true))
        } catch (e: Throwable) {
          // Any other failure drops the pending autosave retry.
          pendingPasswordAutosavePath = null
          pendingPasswordAutosaveName = ""
          toast(str(R.string.sh_open_fail, e.message ?: "?"), 6000)
        }
      }
    }
  }

    /**
     * Legacy xls and CSV sources keep their own extension in the recent list, since saveCurrent
     * never overwrites them; every other source uses srcExt.
     */
    private fun recentExt() = when (sourceFormat) {
        SheetsSourceFormat.LEGACY_XLS, SheetsSourceFormat.CSV -> sourceFormat.recentExt
        else -> srcExt
    }

    internal suspend fun refreshCellState(s: SheetSession) {
        // Style state and raw input come from the anchor cell, which need not be the selection's
        // top-left cell.
        val st = s.cellState(si, sel.anchorR, sel.anchorC)
        val input = s.cellInput(si, sel.anchorR, sel.anchorC)
        _uiState.update {
            it.copy(
                cellRef = sheetRangeRef(sel), formulaText = input, cellState = st
            )
        }
    }

    internal fun refreshFindMatches() {
        val s = _findState.value
        // Does nothing while the panel is closed; each call cancels the previous search, so rapid
        // typing searches only once 120 ms pass without another call.
        if (!s.open) return
        findJob?.cancel()
        // An empty query clears results at once without reading the session.
        if (s.query.isEmpty()) {
            findMatches = emptyList()
            _findState.update {
                it.copy(count = 0, current = -1, label = "", busy = false, limitReached = false)
            }
            return
        }
        // Snapshot of the request, compared after the search so results for a query that has since
        // changed are dropped.
        val requested = s
        findJob = viewModelScope.launch {
            delay(120)
            _findState.update { it.copy(busy = true) }
            opMutex.withLock {
                // Only the engine read holds opMutex; matching runs on Default after the lock is
                // released, and no session yields an empty chunk list.
                session?.searchChunks()
            }.orEmpty().let { matches ->
                val found = withContext(Dispatchers.Default) {
                    com.sysafen.ezteditor.feature.sheets.findMatches(matches, requested)
                }
                val latest = _findState.value
                // Results are dropped if the panel closed or the query, match case or whole-word
                // option changed meanwhile; a change to the replacement text alone keeps them.
                if (!latest.open || latest.query != requested.query || latest.matchCase != requested.matchCase || latest.wholeWord != requested.wholeWord) {
                    return@launch
                }
                findMatches = found
                // The previous position is kept while in range: current 7 with 5 results becomes
                // 4, and -1 becomes 0.
                val pos = if (found.isEmpty()) -1 else latest.current.coerceIn(0, found.lastIndex)
                // limitReached turns on at 20,000 matches, and replaceAllFind then refuses to run
                // on the incomplete list.
                _findState.update {
                    it.copy(
                        busy = false,
                        count = found.size,
                        current = pos,
                        label = matchLabel(found.getOrNull(pos)),
                        limitReached = found.size >= 20_000
                    )
                }
                // Selecting the match moves the grid to it, switching sheets when needed.
                if (pos >= 0) selectFindMatch(pos)
            }
        }
    }

    internal suspend fun refreshGrid(s: SheetSession) {
        // Grid info is fetched for si, so callers switching sheets must update si first, as
        // selectFindMatch does.
        _gridInfo.value = s.gridInfo(si)
    }

    // --- session restore / recovery ---

    private fun rewriteRecoveryForProtection() {
        // Autosaves written under the old protection are cancelled and deleted, recent entry and
        // last session are rewritten without a recovery file, and a new autosave is scheduled with
        // no delay under the new password state.
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            repository.touchRecent(sourceUri, _uiState.value.title, null, saveExt(), false, docKey)
            repository.saveLastSession(docKey, _uiState.value.title, false)
            scheduleAutosave(0)
        }
    }

    private suspend fun savedRecovery(bytes: ByteArray, output: String): String? {
        // Old autosaves are deleted before the saved bytes are written as the new recovery copy;
        // the returned path, or null on failure, goes into the recent entry.
        runCatching { repository.discardAutosaves(docKey) }
        return syncSavedSnapshot(bytes, output)
    }

    /**
     * Each call restarts the countdown, so autosave runs 3 s after the last change by default;
     * rewriteRecoveryForProtection passes 0 to run it at once.
     */
    internal fun scheduleAutosave(delayMs: Long = 3_000) {
        // A password-protected source is persisted only while a current or last-saved password
        // exists.
        val canPersist = !sourcePasswordProtected || outputPassword != null || savedOutputPassword != null
        if (!canPersist) return
        // Nothing is written without a session or without unsaved changes.
        if (session == null || !documentHasChanges()) return
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch { runAutosave(this@SheetsViewModel, delayMs) }
    }

    // The selection and active sheet under the names part of this class reads them by; they are
    // [sel] and [si], which the selection and sheet changes set.
    private var selection: GridSelection
        get() = sel
        set(value) { sel = value }

    /**
     * Public alias of si, used where the code reads more clearly with the longer name.
     */
    var sheetIndex: Int
        get() = si
        set(value) { si = value }

    private fun scheduleFormulaIndex(s: SheetSession?) {
        if (s == null) return
        formulaIndexJob?.cancel()
        // The flag is cleared before the build starts, so an edit during the build sets it again
        // and the next ensureFormulaIndex schedules another build.
        formulaIndexDirty = false
        formulaIndexJob = viewModelScope.launch {
            runFormulaIndex(this@SheetsViewModel, s)
        }
    }

    private fun scheduleMergeExpand(sel: GridSelection) {
        // Only the latest selection's merge expansion survives; a new selection cancels the
        // pending one.
        mergeJob?.cancel()
        mergeJob = viewModelScope.launch {
            mergeExpandAfterDelay(sel)
        }
    }

    private fun selectFindMatch(index: Int) {
        // The match is looked up inside the op under opMutex, so an index no longer present in
        // findMatches does nothing.
        op { s ->
            val match = findMatches.getOrNull(index) ?: return@op
            // Engine sheet, sheetIndex and grid are updated in that order, because refreshGrid
            // reads sheetIndex.
            if (match.sheet != sheetIndex) {
                s.setActiveSheet(match.sheet)
                sheetIndex = match.sheet
                refreshGrid(s)
            }
            // Sets the selection directly and announces it with SelectCell, without going through
            // onSelectionChanged.
            selection = GridSelection.of(match.row, match.col, match.row, match.col)
            refreshCellState(s)
            eventChannel.trySend(SheetEvent.SelectCell(selection, true))
        }
    }

    // Spans longer than 1000 count as a single unit.
    private fun span(rows: Boolean): Int {
        // A 3-row selection yields 3; a 2000-row selection yields 1.
        val len = if (rows) selection.r2 - selection.r1 + 1 else selection.c2 - selection.c1 + 1
        return if (len > 1000) 1 else len
    }

    private suspend fun statsText(s: SheetSession): String {
        // Returns an empty string when the engine counts no cells in the selection.
        val st = s.selectionStats(sheetIndex, selection.r1, selection.c1, selection.r2, selection.c2)
        if (st.count <= 0L) return ""
        // When sum, average, min and max are all zero only the count is shown; otherwise
        // statsExtended picks the MIN/MAX line over the sum line.
        return if (st.sum == 0.0 && st.avg == 0.0 && st.min == 0.0 && st.max == 0.0) {
            "SL=${st.count}"
        } else if (statsExtended) {
            "MIN=${formatStat(st.min)}  MAX=${formatStat(st.max)}  SL=${st.count}"
        } else {
            "SUM=${formatStat(st.sum)}  \u0110TB=${formatStat(st.avg)}  SL=${st.count}"
        }
    }

    private fun formatStat(v: Double): String {
        // Rounds to two decimals, then prints whole values without decimals: 1234.567 becomes
        // 1234.57 with two decimals and 5.0 prints with none; grouping separators follow the
        // default locale.
        val r = (Math.round(v * 100.0)) / 100.0
        return if (r == floor(r)) String.format("%,.0f", r) else String.format("%,.2f", r)
    }

    private fun localized(@StringRes resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    private fun styleSel(patch: SheetStylePatch) {
        if (!canEdit()) return
        val sel = selection
        val sheetIndex = sheetIndex
        // Cell count is computed in Long so huge selections cannot overflow; 200 rows by 101
        // columns gives 20,200, over the 20,000 limit, and is refused.
        val cellCount = (sel.r2 - sel.r1 + 1).toLong() * (sel.c2 - sel.c1 + 1)
        if (cellCount > MAX_RECALC_CELLS) {
            toast(localized(R.string.sh_sel_too_big))
            return
        }
        // Selection and sheet were captured before queueing, so the op targets them even if the
        // selection changes later; the key groups queued ops by patch mask.
        formatOp("style-${patch.mask}") { s ->
            applyStyleSelection(s, sheetIndex, sel, patch, this)
        }
    }

    // Returns null and drops the autosave when saving fails.
    private suspend fun syncSavedSnapshot(bytes: ByteArray, path: String): String? =
        runCatching { repository.autosave(docKey, bytes, path) }
            .getOrElse {
                // On failure any autosave at that path is removed and null is returned, so no
                // recovery path is recorded.
                runCatching { repository.discardAutosave(docKey, path) }
                null
            }

    internal fun toast(message: String, durationMs: Int = 3800) {
        eventChannel.trySend(SheetEvent.Toast(message, durationMs.toLong()))
    }

    /** A string resource of the app, formatted with [args], for toasts and dialogs. */
    internal fun str(id: Int, vararg args: Any): String = localized(id, *args)

    private fun toggleFlag(flag: Int, value: Int, read: (CellState) -> Boolean) {
        if (!canEdit()) return
        val sel = selection
        val sheetIndex = sheetIndex
        val cellCount = (sel.r2 - sel.r1 + 1).toLong() * (sel.c2 - sel.c1 + 1)
        if (cellCount > MAX_RECALC_CELLS) {
            toast(localized(R.string.sh_sel_too_big))
            return
        }
        // Same cell limit as styleSel; ops for one flag use the toggle offer under a shared key,
        // and the anchor's state is read only when the op runs.
        formatOp("flag-$flag", true) { s ->
            com.sysafen.ezteditor.feature.sheets.toggleFlag(s, sheetIndex, sel, this, flag, value, read)
        }
    }

    private fun uniqueName(base: String): String {
        // Counting starts at the sheet count plus one and skips case-insensitive clashes: with
        // Sheet1 and Sheet3, base Sheet first tries Sheet3, finds it taken, and returns Sheet4.
        val existing = _uiState.value.sheetNames.map { it.lowercase(Locale.ROOT) }
        var i = existing.size + 1
        var candidate = "$base$i"
        while (candidate.lowercase(Locale.ROOT) in existing) {
            i++
            candidate = "$base$i"
        }
        return candidate
    }

    internal fun updateEditStatus() {
        // Combines the save fence's change check with the undo and redo flags from uiState into
        // one status value.
        _editStatus.value = DocumentEditStatus(
            documentHasChanges(),
            hasUndo(),
            hasRedo(),
        )
    }

    fun addSheet() {
        if (!canEdit()) return
        op { s ->
            val index = _uiState.value.sheetNames.size
            val batch = SheetOpBatch().apply {
                addSheet(index, uniqueName("Sheet"))
            }
            applyTracked(s, batch)
            s.setActiveSheet(index)
        }
    }

    fun adjustDec(delta: Int) {
        val fmt = _uiState.value.cellState.numFmt
        if (fmt == "@") return
        // The text format @ is never changed, and General is treated as 0 so it can gain decimals.
        val numericFmt = if (fmt == "General") "0" else fmt
        val sections = numericFmt.split(";").toMutableList()
        val section0 = sections[0]
        if (!section0.contains('0')) return
        // Only the first zero run, with its optional decimal part, in the first section is
        // rewritten: #,##0.00;[Red]-#,##0.00 with delta -1 becomes #,##0.0;[Red]-#,##0.00.
        val match = Regex("(0+)(\\.0+)?").find(section0) ?: return
        // Decimal count is the dot group's length minus the dot, plus delta, floored at 0: 0.00
        // with +1 gives 0.000, and 0 with -1 stays 0.
        val decLen = (match.groupValues[2].takeIf { it.isNotEmpty() }?.length?.minus(1) ?: 0) + delta
        val dec = if (decLen < 0) 0 else decLen
        val intPart = match.groupValues[1]
        val decPart = if (dec > 0) ".${"0".repeat(dec)}" else ""
        val replaced = intPart + decPart
        sections[0] = section0.substring(0, match.range.first) + replaced + section0.substring(match.range.last + 1)
        setNumFmt(sections.joinToString(";"))
    }

    fun boot(uri: Uri?, autosavePath: String?, autosaveName: String?, autosaveExt: String?, readOnly: Boolean) {
        if (booted) return
        booted = true
        when {
            // A URI wins over an autosave path, and with neither a new empty document is created;
            // readOnly makes the opened URI require Save As.
            uri != null -> openUri(uri, requireSaveAs = readOnly)
            autosavePath != null -> openAutosave(autosavePath, autosaveName ?: str(com.sysafen.ezteditor.R.string.sh_default_title))
            else -> newDoc(autosaveExt ?: "xlsx", autosaveName)
        }
    }

    fun cancelExitAfterSave() { exitAfterSaveRequested = false }

    fun beginEdit(row: Int, col: Int, text: String?, selectAll: Boolean) {
        if (_uiState.value.mode != SheetMode.EDIT) return
        op { s ->
            val initial = text ?: s.cellDisplay(sheetIndex, row, col)?.toString().orEmpty()
            eventChannel.trySend(SheetEvent.BeginCellEdit(row, col, initial, s.cellRect(sheetIndex, row, col), selectAll))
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
            // The cleared range is capped at 5001 rows by 1001 columns from the top-left: rows
            // 0..9999 clear only rows 0..5000.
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
        // Clearing both the URI and the autosave path makes a later submitPassword do nothing.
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
            s.breakUndoGroup()
            eventChannel.trySend(SheetEvent.EndCellEdit)
            if (moveDown) {
                var next = row + 1
                // Hit-test just below the committed cell so merged cells are skipped.
                val r = s.cellRect(sheetIndex, row, col)
                // When the hit test finds no cell below, next stays at row + 1.
                if (r.size >= 4) {
                    val pos = s.hitCell(sheetIndex, r[0] + 1f, r[1] + r[3] + 1f)
                    if (pos.size >= 2 && pos[0] >= 0) next = pos[0]
                }
                // Last valid row index.
                if (next > 1048575) next = 1048575
                eventChannel.trySend(SheetEvent.SelectCell(GridSelection.of(next, col, next, col), true))
            }
            // The callback runs inside the op, after the write, the undo break and the events have
            // been sent.
            onCommitted?.invoke()
        }
    }

    fun autoFitAxis(isCol: Boolean, index: Int) {
        if (!canEdit()) return
        op { s ->
            val gi = _gridInfo.value
            val op = SheetOpBatch()
            if (!isCol) {
                // Rows are reset to the default row height rather than measured.
                op.setRowH(sheetIndex, listOf(Pair(index, gi.defRowH)))
            } else {
                // Column width is measured from the first 50 rows only.
                val last = minOf(gi.maxRow, 49)
                val texts = ArrayList<String>(last + 1)
                for (r in 0..last) texts.add(s.cellDisplay(sheetIndex, r, index).orEmpty())
                op.setColW(sheetIndex, listOf(Pair(index, sheetAutoFitColW(texts))))
            }
            // bulkHint forces a full grid refresh, since a size change shifts the positions of all
            // later rows or columns.
            applyTracked(s, op, true)
        }
    }

    fun closeFindReplace() {
        // Matches are kept, so reopening the panel shows them until the next search finishes.
        findJob?.cancel()
        _findState.update { it.copy(open = false, busy = false) }
    }

    fun currentSelection(): GridSelection = sel

    // Copies at most 100 rows by 32 columns: raw inputs go to the internal clip, displayed text to the system clipboard.
    fun copySelection(cut: Boolean, toSystem: (String) -> Unit) = op { session ->
        val rows = minOf(sel.r2 - sel.r1 + 1, 100); val cols = minOf(sel.c2 - sel.c1 + 1, 32)
        // The clip starts at the top-left cell: a 150 by 40 selection copies its first 100 rows
        // and 32 columns, and the cut flag travels with the clip so paste can blank the source.
        clip = SheetClip(Array(rows) { r -> Array(cols) { c -> session.cellInput(si, sel.r1 + r, sel.c1 + c) } }, sel.r1, sel.c1, cut)
        val sb = StringBuilder()
        // Each row becomes one line of tab-separated display values ending in a newline, with
        // missing values as empty fields.
        for (r in 0 until rows) { for (c in 0 until cols) { if (c > 0) sb.append('\t'); sb.append(session.cellDisplay(si, sel.r1 + r, sel.c1 + c) ?: "") }; sb.append('\n') }
        toSystem(sb.toString()); toast(str(if (cut) R.string.sh_cut_done else R.string.sh_copied), 1400)
    }

    /**
     * Deletes span rows starting at the selection's first row; a span over 1000 rows deletes just
     * one.
     */
    fun delRows() { if (!canEdit()) return; op { val b = SheetOpBatch(); b.delRows(si, sel.r1, span(true)); applyTracked(it, b) } }

    fun delCols() { if (!canEdit()) return; op { val b = SheetOpBatch(); b.delCols(si, sel.c1, span(false)); applyTracked(it, b) } }

    fun deleteSheet(i: Int) {
        // The last remaining sheet cannot be deleted; the count comes from the sheet names in
        // uiState.
        if (_uiState.value.sheetNames.size <= 1) { toast(str(R.string.sh_last_sheet)); return }
        op { val b = SheetOpBatch(); b.deleteSheet(i); applyTracked(it, b) }
    }

    fun duplicateSheet(i: Int) = op { val b = SheetOpBatch(); b.duplicateSheet(i); applyTracked(it, b) }

    fun ensureFormulaIndex() {
        // A running build is left alone; otherwise a build starts only while the index is dirty or
        // still has no sheets.
        if (formulaIndexJob?.isActive == true) return
        if (!formulaIndexDirty && _formulaWorkbookIndex.value.sheets.isNotEmpty()) return
        scheduleFormulaIndex(session)
    }

    /**
     * No session counts as generation 0, and a protection change alone also counts as a change.
     */
    fun documentHasChanges(): Boolean = saveFence.documentHasChanges(session?.generation?.value ?: 0) || protectionDirty

    fun exitWithoutChanges() {
        exitAfterSaveRequested = false
        // With a source file, the file already holds the kept state; an untitled document has its
        // drafts, recent entry and resume flag removed before ExitReady.
        if (sourceUri != null) { eventChannel.trySend(SheetEvent.ExitReady); return }
        autosaveJob?.cancel(); viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }; repository.removeRecentByKey(docKey); repository.saveLastSession(docKey, _uiState.value.title, false); eventChannel.trySend(SheetEvent.ExitReady)
        }
    }

    fun discardChangesForExit() {
        exitAfterSaveRequested = false
        autosaveJob?.cancel(); viewModelScope.launch {
            // A file-backed document stays in the recent list without a recovery path, while an
            // untitled one is removed from it.
            runCatching { repository.discardAutosaves(docKey) }
            if (sourceUri == null) repository.removeRecentByKey(docKey)
            else repository.touchRecent(sourceUri, _uiState.value.title, null, recentExt(), false, docKey)
            repository.saveLastSession(docKey, _uiState.value.title, false); eventChannel.trySend(SheetEvent.ExitReady)
        }
    }

    fun exportAs(uri: Uri, ext: String) {
        // Autosave stops for non-PDF exports, which may rebind the document below.
        if (ext != "pdf") {
            autosaveJob?.cancel()
        }
        toast(str(R.string.sh_creating_file, ext), 1800)
        viewModelScope.launch {
            opMutex.withLock {
                // Without a session the lock is released and nothing is exported.
                val currentSession = session ?: return@launch
                runCatching {
                    val bytes = exportBytes(currentSession, ext)
                    if (bytes.isEmpty()) error("empty")
                    val writtenUri = repository.writeNewUri(uri, bytes, ext)
                    Pair(bytes, writtenUri)
                }.mapCatching { exported ->
                    toast(str(R.string.sh_export_done, _uiState.value.title + "." + ext))
                    // Only an export in the current save format is adopted as the new source;
                    // other exports, PDF included, stop after the toast.
                    if (ext != saveExt()) return@launch
                    repository.persistPermission(exported.second)
                    sourceUri = exported.second.toString()
                    // sourceFormat becomes XLSX for both xlsx and ods exports, and protection
                    // follows outputPassword.
                    sourceSizeBytes = exported.first.size.toLong(); srcExt = ext
                    sourceFormat = SheetsSourceFormat.XLSX; sourcePasswordProtected = outputPassword != null
                    // The exported bytes are reopened and adopted under the same docKey, so the
                    // session matches the file on disk and keeps its recovery identity.
                    val replacement = if (ext == "ods") {
                        SheetSession.openOds(getApplication(), exported.first, _uiState.value.title + ".ods")
                    } else {
                        SheetSession.openXlsx(getApplication(), exported.first, outputPassword)
                    }
                    // A failed reopen throws and ends in the export error toast, which also clears
                    // exitAfterSaveRequested.
                    check(replacement != null) { SheetSession.lastError().toString() }
                    val currentDocKey = docKey
                    adoptSession(replacement, currentDocKey, _uiState.value.title, _uiState.value.mode)
                    // Marked saved at the reopened session's generation, after adoptSession has
                    // rebased the fence.
                    saveFence.markSaved(replacement.generation.value.toInt()); savedOutputPassword = outputPassword
                    protectionDirty = false; updateEditStatus()
                    // savedRecovery replaces the old autosaves with a copy of the exported bytes.
                    repository.touchRecent(sourceUri, _uiState.value.title, savedRecovery(exported.first, srcExt ?: ""), recentExt(), false, docKey)
                    repository.saveLastSession(docKey, _uiState.value.title, false); eventChannel.trySend(SheetEvent.SaveCompleted)
                    if (exitAfterSaveRequested) { exitAfterSaveRequested = false; eventChannel.trySend(SheetEvent.ExitReady) }
                }.onFailure { error -> toast(str(R.string.sh_export_err, error.message ?: "?"), 6000); exitAfterSaveRequested = false }
            }
        }
    }

    // Zooms so that the used columns fill the viewport width.
    fun fitScreen() = op {
        // At least 5 and at most 16,383 columns are measured: maxCol 2 measures columns 0..4.
        val maximumRow = minOf(maxOf(_gridInfo.value.maxCol, 4), 0x3FFE)
        val offsets = it.colOffsets(si, 0, maximumRow + 1)
        if (offsets.isEmpty()) return@op
        // The zoom is the viewport width over density, minus 4, divided by the last offset plus
        // 34: width 1080, density 1 and offset 320 give 1076/354, about 3.04, which setZoom clamps
        // to 2.0.
        val last = offsets[offsets.size - 1] + 34f
        val zoom = (viewportWidthPx / displayDensity - 4f) / last
        setZoom(zoom)
    }

    fun goTo(text: String) {
        // Text that does not parse only toasts; a valid range is sent to the grid and applied as
        // the new selection.
        val range = sheetParseRange(text)
        if (range == null) { toast(str(R.string.sh_goto_bad)); return }
        eventChannel.trySend(SheetEvent.SelectCell(range, true)); onSelectionChanged(range)
    }

    fun hasDocumentPassword(): Boolean = outputPassword != null

    fun hasUndo(): Boolean = _uiState.value.canUndo

    fun hasRedo(): Boolean = _uiState.value.canRedo

    fun insCols() {
        if (!canEdit()) return
        op { s ->
            val b = SheetOpBatch(); b.insCols(si, sel.c1, span(false))
            applyTracked(s, b)
        }
    }

    fun insRows(below: Boolean) {
        if (!canEdit()) return

        op { s ->
            val batch = SheetOpBatch()
            // Below inserts after the selection's last row, otherwise before its first; the count
            // is the selection height, or 1 for spans over 1000.
            batch.insRows(si, if (below) sel.r2 + 1 else sel.r1, span(true))

            applyTracked(s, batch)
        }
    }

    fun isExitAfterSaveRequested(): Boolean = exitAfterSaveRequested

    fun newDoc(ext: String, title: String?) {
        viewModelScope.launch {
            opMutex.withLock {
                // The engine session is created on Default; on failure the toast is shown and the
                // lock released.
                val s = withContext(Dispatchers.Default) { SheetSession.createEmpty(getApplication()) }
                    ?: run { toast(str(R.string.sh_open_fail, SheetSession.lastError()), 6000); return@launch }
                val name =
                    title?.trim()
                        ?.takeIf { it.isNotEmpty() }
                        ?: str(R.string.sh_default_title)

                // ODS 면 ODS, 나머지는 xlsx.
                val newExt = if (ext == "ods") "ods" else "xlsx"

                sourceUri = null

                srcExt = newExt
                sourceFormat = SheetsSourceFormat.GENERATED
                sourceSizeBytes = 0L
                sourcePasswordProtected = false
                outputPassword = null
                savedOutputPassword = null
                // A new document has no source URI and no password state, so its first saveCurrent
                // asks for Save As.
                protectionDirty = false

                val key = newDocumentKey("sheet")

                // Opens in EDIT mode under a freshly generated key.
                adoptSession(s, key, name, SheetMode.EDIT, true)
            }
        }
    }

    fun nextFind() {
        moveFind(1)
    }

    override fun onCleared() {
        // Cancels session jobs and closes the engine session before the view model is torn down.
        closeSession()
        super.onCleared()
    }

    fun onExternalFontsChanged() = op { s ->
        s.fontsChanged()
        // Bumped only after the engine has been told, so observers redraw against the new fonts.
        _fontRevision.value = _fontRevision.value + 1
    }

    fun onFillDrag(src: GridSelection, dst: GridSelection) {
        if (!canEdit()) return

        op body@{ s ->
            val readInput = FillDragCellInputTask(s, this)
            val readState: suspend (Int, Int) -> CellState = { r, c -> fillDragCellState(s, this, r, c) }

            val batch = sheetBuildFillBatch(si, src, dst, readInput::invoke, readState)

            // A null batch means the fill area is too large; an empty one means there is nothing
            // to write.
            if (batch == null) {
                toast(str(R.string.sh_fill_too_big))

                return@body
            }

            if (batch.isEmpty()) return@body

            applyTracked(s, batch)

            s.breakUndoGroup()

            eventChannel.trySend(SheetEvent.SelectCell(dst, false))
        }
    }

    /**
     * Fetches fresh column/row offsets and passes them to [onOffsetsReady].
     *
     * @param colFrom  First visible column (viewport).
     * @param colN     Number of viewport columns to fetch widths for.
     * @param rowFrom  First visible row (viewport).
     * @param rowN     Number of viewport rows to fetch heights for.
     *
     * Freeze widths/heights are fetched as well and passed via the callback.
     * Failures are swallowed.
     */
    fun onNeedOffsets(colFrom: Int, colN: Int, rowFrom: Int, rowN: Int) {
        // The session is read once up front; a request that arrives with no session is ignored.
        val sess = session ?: return
        viewModelScope.launch {
            runCatching {
                val state = _gridInfo.value
                // Counts are clipped at the sheet edge: colFrom 16380 with colN 10 fetches 4
                // columns.
                val safeColN = minOf(colN, 16384 - colFrom)
                val safeRowN = minOf(rowN, 1048576 - rowFrom)
                val colFromF = colFrom
                val rowFromF = rowFrom

                // Viewport widths/heights, starting at colFrom/rowFrom
                val colOff = sess.colOffsets(si, colFrom = colFromF, count = safeColN)
                val rowOff = sess.rowOffsets(si, rowFrom = rowFromF, count = safeRowN)

                // Freeze widths/heights are always fetched from row/col 0.
                val freezeColN = minOf(state.freezeC + 32, 256)
                val freezeRowN = minOf(state.freezeR + 64, 512)
                val freezeColOff = sess.colOffsets(si, colFrom = 0, count = freezeColN)
                val freezeRowOff = sess.rowOffsets(si, rowFrom = 0, count = freezeRowN)

                // A missing callback or any failure above simply skips delivery.
                onOffsetsReady?.invoke(colFrom, colOff, rowFrom, rowOff, freezeColOff, freezeRowOff)
            }
        }
    }

    fun onSelectionChanged(newSel: GridSelection) {
        // Queued formatting for the previous selection is dropped before the new selection is
        // stored.
        invalidateFormatOps()
        sel = newSel
        _uiState.update {
            it.copy(
                cellRef = newSel.sheetRangeRef(),
            )
        }

        // The cell bar refresh goes through op, so it waits behind any running edit.
        op { refreshCellState(it) }
        scheduleMergeExpand(newSel)

        // Recompute the stats 350 ms after the last selection change; single cells get no stats.
        statsJob?.cancel()
        statsJob = viewModelScope.launch {
            kotlinx.coroutines.delay(350)
            val sess = session ?: return@launch
            val stats = if (newSel.single) "" else statsText(sess)
            _uiState.update { s -> s.copy(statsText = stats) }
        }
    }

    fun openFindReplace() {
        _findState.update { it.copy(open = true) }
        refreshFindMatches()
    }

    /** Picked-file / shared-intent ingress; persists read/write permission. */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun openUri(uri: Uri, password: String? = null, requireSaveAs: Boolean = false) {
        // Pending format/style operations belong to the previous document.
        invalidateFormatOps()
        viewModelScope.launch {
            opMutex.withLock {
                try {
                // Reading, opening and the state switch all happen under opMutex, so edits and
                // saves cannot interleave with the document change.
                val (bytes, name) = repository.readUri(uri)
                toast(str(R.string.sh_opening, name), 1600)

                val detection = OfficeCrypto.probe(bytes, name)
                // Standard OLE magic.
                val cfbfMagic = bytes.size >= 4 &&
                        bytes[0] == 0xD0.toByte() && bytes[1] == 0xCF.toByte() &&
                        bytes[2] == 0x11.toByte() && bytes[3] == 0xE0.toByte()
                // An OLE container that is not encrypted OOXML is a legacy binary workbook.
                val isLegacy = detection.type != OfficeProtectionType.OOXML && cfbfMagic

                val lower = name.lowercase()
                val isCsv = lower.endsWith(".csv")
                val isXlsName = lower.endsWith(".xls")
                // ODS is sniffed only for files not already recognised as legacy binary workbooks.
                val isOds = !isLegacy &&
                    DocKind.sniff(bytes.inputStream(), name) == DocKind.ODS

                val opened = withContext(Dispatchers.Default) {
                    openUriSession(this@SheetsViewModel, bytes, name, password)
                } ?: run {
                    toast(
                        str(R.string.sh_open_fail, SheetSession.lastError()),
                        6000,
                    )
                    return@launch
                }

                // A successful open clears any pending password retry.
                pendingPasswordUri = null
                pendingPasswordAutosavePath = null
                pendingPasswordAutosaveName = ""
                pendingPasswordFormat = ""
                pendingPasswordRequireSaveAs = false
                if (isLegacy) {
                    toast(
                        "\u0110\u00e3 nh\u1eadp .xls (gi\u00e1 tr\u1ecb, \u0111\u1ecbnh d\u1ea1ng v\u00e0 b\u1ed1 c\u1ee5c); c\u00f4ng th\u1ee9c gi\u1eef k\u1ebft qu\u1ea3 cache. H\u00e3y l\u01b0u th\u00e0nh .xlsx.",
                        6000,
                    )
                }

                // With requireSaveAs no permission is persisted and no source URI kept, so the
                // first saveCurrent asks for a new location.
                if (!requireSaveAs) repository.persistPermission(uri)
                sourceUri = if (requireSaveAs) null else uri.toString()
                srcExt = if (isOds) "ods" else "xlsx"
                // Legacy content or an .xls name gives LEGACY_XLS, a .csv name gives CSV, and
                // anything else XLSX, ods files included; canOverwriteSheetsSource accepts only
                // XLSX.
                sourceFormat = if (!isLegacy && !isXlsName) {
                    if (isCsv) SheetsSourceFormat.CSV else SheetsSourceFormat.XLSX
                } else {
                    SheetsSourceFormat.LEGACY_XLS
                }
                sourceSizeBytes = bytes.size.toLong()
                sourcePasswordProtected = detection.passwordRequired
                // Only an OOXML open password is kept to re-protect the file on save.
                outputPassword = if (detection.type == OfficeProtectionType.OOXML) password else null
                savedOutputPassword = outputPassword
                protectionDirty = false
                // A fresh document key is issued, so the opened file does not reuse another
                // document's autosaves.
                adoptSession(
                    opened,
                    newDocumentKey("sheet"),
                    name.substringBeforeLast('.'),
                )
                } catch (e: OfficeCryptoException.PasswordRequired) {
                    // File, format and Save As flag are remembered so submitPassword can retry
                    // openUri with the entered password.
                    pendingPasswordUri = uri
                    pendingPasswordFormat = e.format
                    pendingPasswordRequireSaveAs = requireSaveAs
                    eventChannel.trySend(SheetEvent.RequestPassword(e.format, false))
                } catch (e: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = uri
                    pendingPasswordRequireSaveAs = requireSaveAs
                    // Reuses the format captured by the earlier password request.
                    val fmt = pendingPasswordFormat.ifBlank { "Office" }
                    eventChannel.trySend(SheetEvent.RequestPassword(fmt, true))
                } catch (e: Throwable) {
                    // Any other failure drops the pending URI retry.
                    pendingPasswordUri = null
                    toast(str(R.string.sh_open_fail, e.message ?: "?"), 6000)
                }
            }
        }
    }

    fun paste() {
        // An empty clip only toasts, even in READ mode, because it is checked before canEdit.
        val c = clip ?: run { toast(str(R.string.sh_no_clip)); return }
        if (!canEdit()) return
        op { s ->
            val batch = SheetOpBatch()
            // Shift applied to pasted formulas: copied from row 1, column 1 and pasted at row 4,
            // column 3 gives dr 3 and dc 2.
            val dr = sel.anchorR - c.srcR
            val dc = sel.anchorC - c.srcC
            // A cut blanks the source cells in the same batch before the destination writes, so
            // overlapping cells end up with the pasted content; the clip then acts as a plain copy
            // for later pastes.
            if (c.cut) {
                c.rows.forEachIndexed { r, row ->
                    row.forEachIndexed { cIdx, _ -> batch.setCellText(si, c.srcR + r, c.srcC + cIdx, "") }
                }
                c.cut = false
            }
            c.rows.forEachIndexed { r, row ->
                row.forEachIndexed { cIdx, text ->
                    val nr = sel.anchorR + r; val nc = sel.anchorC + cIdx
                    // 1048575 and 16383 are the last row and column indexes of a sheet.
                    if (nr <= 1048575 && nc <= 16383) {
                        // Only text starting with = and longer than one character is translated; a
                        // lone = is pasted unchanged.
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
        // Parsing happens before the op, so text that yields no rows is rejected without taking
        // the lock.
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
                    // Cells after the 20,000th are counted but not written; rows past the last row
                    // and columns past the last column are dropped.
                    if (nc <= 16383) { cnt++; if (cnt <= 20000) batch.setCellText(si, nr, nc, v) }
                }
            }
            if (batch.isEmpty()) return@op
            applyTracked(s, batch); s.breakUndoGroup()
            // Select the whole pasted area.
            val er = (r0 + rows.size - 1).coerceAtMost(1048575)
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
        if (res.size < 6 || res[0] == 0) return@op
        val struct = res[1] != 0
        if (struct) refreshGrid(s)  // a structural redo rebuilds the whole grid
        val rect = dirtyRectForResult(s, res, struct)
        eventChannel.trySend(SheetEvent.GridDirty(s.generation.value.toInt(), rect, struct))
        // Redo does not go through applyTracked, so it repeats the cell bar, formula-index and
        // autosave steps itself.
        refreshCellState(s); formulaIndexDirty = true; scheduleAutosave()
    } }

    fun removeDocumentPassword() {
        outputPassword = null
        // Counts as a change only when the last saved file had a password.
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
        // The rename is sent straight to the session, without a batch or applyTracked.
        op { s -> s.renameSheet(index, newName) }
    }

    fun renderTile(sheet: Int, x: Float, y: Float, width: Float, height: Float, zoom: Float, bmp: Bitmap, onDone: Runnable) {
        // The session is read before launching, so the tile is drawn from the session current at
        // the time of the call.
        val session = this.session
        viewModelScope.launch {
            renderTile(session, onDone, sheet, x, y, width, height, zoom, bmp)
        }
    }

    /**
     * Replace (single) — rewrites the cell containing the current match,
     * then re-runs Find. Only allowed in EDIT mode.
     */
    fun replaceCurrentFind() {
        if (_uiState.value.mode != SheetMode.EDIT) { toast(str(R.string.sh_find_edit_required)); return }
        // Nothing happens when no match is current, since index -1 finds nothing.
        val m = findMatches.getOrNull(_findState.value.current) ?: return
        val replacement = _findState.value.replacement
        op { s ->
            com.sysafen.ezteditor.feature.sheets.replaceCurrentFind(this, s, m, replacement)
            s.breakUndoGroup()
            refreshGrid(s)
            val restoreAnchor = GridSelection.of(m.row, m.col, m.row, m.col)
            sel = restoreAnchor
            eventChannel.trySend(SheetEvent.SelectCell(restoreAnchor, true))
            refreshCellState(s)
            // Re-run Find so the current match anchor advances.
            refreshFindMatches()
        }
    }

    /** Replace (all) — rewrites every cell found by the last Find. Only allowed in EDIT mode. */
    fun replaceAllFind() {
        if (_uiState.value.mode != SheetMode.EDIT) { toast(str(R.string.sh_find_edit_required)); return }
        // The last Find stopped at its limit, so its matches are incomplete: nothing is replaced.
        if (_findState.value.limitReached) return
        val q = _findState.value.query
        if (q.isEmpty() || findMatches.isEmpty()) return
        // Each cell appears once even if it held several matches, and all its occurrences are
        // replaced together.
        val snapshot = findMatches.map { Triple(it.sheet, it.row, it.col) }.distinct()
        val state = _findState.value
        op { s ->
            val flags = 0
            val byCell = mutableMapOf<Triple<Int, Int, Int>, String>()
            for (cell in snapshot) {
                val (sheet, r, c) = cell
                // Cells on sheets that no longer exist are skipped.
                if (sheet !in 0 until s.sheetCount) continue
                // The raw text is read once per cell, and occurrences are recomputed from it with
                // the current match options.
                val curr = byCell.getOrPut(cell) { s.raw(sheet, r, c) ?: "" }
                val updated = DocumentSearch.replaceOccurrences(curr, DocumentSearch.occurrences(curr, q, state.matchCase, state.wholeWord), state.replacement)
                byCell[cell] = updated
            }
            val batch = SheetOpBatch()
            for ((pos, text) in byCell) batch.setCellText(pos.first, pos.second, pos.third, text)
            applyTracked(s, batch)
            s.breakUndoGroup()
            refreshGrid(s); refreshCellState(s); refreshFindMatches()
        }
    }

    /**
     * Resize a row or column via a header drag.
     */
    fun resizeAxis(isCol: Boolean, index: Int, sizePx: Float) {
        if (!canEdit()) return
        op { s -> com.sysafen.ezteditor.feature.sheets.resizeAxis(this, s, isCol, index, sizePx) }
    }

    /** Saves in place when the source can be overwritten, otherwise asks for Save As.
     *  When [again] is set, the view model asks to exit once the save completes. */
    fun saveCurrent(again: Boolean) {
        // Exit-after-save is armed before any branch, so a save finished through Save As, which
        // goes through exportAs, can also trigger the exit.
        if (again) exitAfterSaveRequested = true
        val sz = sourceUri
        val fmt = saveExt()
        // ODS documents with rich parts would lose data on save: ask for Save As instead.
        if (srcExt == "ods" && session?.meta?.value?.hasRichParts == true) {
            toast(str(R.string.sh_lossy_save_as), 6000); eventChannel.trySend(SheetEvent.RequestSaveAs); return
        }
        // Save As when the source can't be overwritten or the save format differs
        // from the source format.
        if (!canOverwriteSheetsSource(sz, sourceFormat) || fmt != srcExt) {
            eventChannel.trySend(SheetEvent.RequestSaveAs); return
        }
        // Any pending autosave is cancelled before the in-place write.
        autosaveJob?.cancel()
        val generation = opMutex
        val saveOwner = this
        val uri = sz
        viewModelScope.launch {
            generation.withLock {
                // generation holds opMutex, so the write is serialized with edits and the exported
                // bytes reflect one session state.
                val currentSession = saveOwner.session ?: return@withLock
                runCatching {
                    val bytes = saveOwner.exportBytes(currentSession, fmt)
                    if (bytes.isEmpty()) error("empty")
                    saveOwner.repository.writeUri(Uri.parse(uri), bytes)
                    bytes
                }.onSuccess { bytes ->
                    saveOwner.saveFence.markSaved(currentSession.generation.value)
                    saveOwner.sourcePasswordProtected = saveOwner.outputPassword != null
                    saveOwner.savedOutputPassword = saveOwner.outputPassword
                    saveOwner.protectionDirty = false
                    saveOwner.updateEditStatus()
                    saveOwner.toast(saveOwner.str(R.string.sh_saved, saveOwner._uiState.value.title))
                    saveOwner.repository.touchRecent(
                        uri,
                        saveOwner._uiState.value.title,
                        saveOwner.savedRecovery(bytes, fmt),
                        fmt,
                        false,
                        saveOwner.docKey,
                    )
                    saveOwner.repository.saveLastSession(saveOwner.docKey, saveOwner._uiState.value.title, false)
                    saveOwner.eventChannel.trySend(SheetEvent.SaveCompleted)
                    if (saveOwner.exitAfterSaveRequested) {
                        saveOwner.exitAfterSaveRequested = false
                        saveOwner.eventChannel.trySend(SheetEvent.ExitReady)
                    }
                }.onFailure {
                    saveOwner.toast(saveOwner.str(R.string.sh_save_fail, it.message ?: "?"), 6000)
                    // A failed write falls back to Save As; exitAfterSaveRequested stays armed, so
                    // a successful Save As then exits.
                    saveOwner.eventChannel.trySend(SheetEvent.RequestSaveAs)
                }
            }
        }
    }

    fun saveExt(): String =
        if (outputPassword != null && srcExt != "xlsx") "xlsx" else srcExt

    fun setActiveSheet(idx: Int) {
        invalidateFormatOps()
        // Only the engine's active sheet is set here.
        op { session?.setActiveSheet(idx) }
    }

    // Number format code for the selection.
    fun setNumFmt(code: String) {
        if (!canEdit()) return
        // Selection and sheet are captured before queueing, as in styleSel, but no cell-count
        // limit is checked.
        val sel = this.sel
        val si = this.si
        formatOp("num-format") { s -> applyNumFmt(s, si, sel, code) }
    }

    fun setFontSize(size: Float) {
        // The first patch argument is the mask marking which field is set, here sizePt.
        styleSel(SheetStylePatch(4, sizePt = size))
    }

    fun setFontName(name: String, target: GridSelection, sheetIndex: Int) {
        if (!canEdit()) return
        // Same 20,000-cell limit as styleSel, but the change runs through op rather than the
        // format queue, so selection changes do not drop it.
        if ((target.r2 - target.r1 + 1).toLong() * (target.c2 - target.c1 + 1) > 20_000L) {
            toast(str(R.string.sh_sel_too_big))
            return
        }
        // Show the new font right away when the target is the current selection.
        if (sheetIndex == si && target == sel) {
            _uiState.update { it.copy(cellState = it.cellState.copy(font = name)) }
        }
        op { s -> applyFontName(s, sheetIndex, target, name) }
    }

    fun setAlignH(a: Int) {
        styleSel(SheetStylePatch(1024, alignH = a))
    }

    fun setAlignV(a: Int) {
        styleSel(SheetStylePatch(2048, alignV = a))
    }

    fun setFillColor(argb: Int) {
        styleSel(SheetStylePatch(256, fillColor = argb))
    }

    fun setTextColor(argb: Int) {
        styleSel(SheetStylePatch(128, fontColor = argb))
    }

    // "all" = interior + outer edges, "outer", "none".
    fun setBorders(kind: String) {
        val edges = when (kind) {
            // edge mask: 15 = outer edges, 31 = interior + outer
            "outer" -> 15
            else -> 31
        }
        // "none" still sends edge mask 31 but with borderLine 0 (no line).
        styleSel(SheetStylePatch(512, borderEdges = edges, borderLine = if (kind != "none") 1 else 0, borderColor = 0))
    }

    fun setDocumentPassword(password: String) {
        outputPassword = password
        // Setting the saved password again clears protectionDirty.
        protectionDirty = password != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    fun setMode(mode: SheetMode) {
        if (_uiState.value.mode == mode) return
        invalidateFormatOps()
        // Switching to EDIT is refused on a protected active sheet, while switching to READ is
        // always allowed.
        if (mode == SheetMode.EDIT && activeSheetProtected()) {
            toast(str(R.string.sh_sheet_protected), 5000)
            return
        }
        _uiState.update { it.copy(mode = mode, editingCell = false) }
        if (mode == SheetMode.EDIT) {
            toast(str(R.string.sh_edit_mode_toast), 2600)
            return
        }
        eventChannel.trySend(SheetEvent.HideKeyboard)
    }

    fun setZoom(zoom: Float) {
        // Zoom is clamped to 0.5..2.0.
        _uiState.update { it.copy(zoom = zoom.coerceIn(0.5f, 2.0f)) }
    }

    fun shouldEagerlyAnalyzeSmartActions(): Boolean =
        session?.meta?.value?.sheets?.sumOf { it.cellCount.toLong() }?.let { it <= 75_000L } == true

    suspend fun smartDocumentContext(): SmartDocumentContext? = opMutex.withLock {
        val s = session ?: return@withLock null
        // Meta refresh and chunk read share one opMutex hold, so all counts describe the same
        // workbook state.
        val meta = s.refreshMeta()
        val selectedCells = s.searchChunks()
        // Schema text and its count are built off the main thread.
        val (schemaText, schemaCount) = withContext(Dispatchers.Default) {
            smartDocumentContextOf(selectedCells)
        }
        // Row and column counts are the largest max index over all sheets plus one, or 0 with no
        // sheets; the selected counts come from the current selection.
        SmartDocumentContext(
            family = SmartDocumentFamily.SHEET,
            title = _uiState.value.title,
            extension = recentExt(),
            fileSizeBytes = sourceSizeBytes,
            sheetCount = meta.sheets.size,
            rowCount = meta.sheets.maxOfOrNull { it.maxRow + 1 } ?: 0,
            columnCount = meta.sheets.maxOfOrNull { it.maxCol + 1 } ?: 0,
            nonEmptyCellCount = selectedCells.size,
            duplicateValueCount = schemaCount,
            selectedRowCount = selection.r2 - selection.r1 + 1,
            selectedColumnCount = selection.c2 - selection.c1 + 1,
            textSample = schemaText,
            lossy = meta.hasRichParts && srcExt == "ods",
            hasPassword = hasDocumentPassword(),
            documentHasChanges = documentHasChanges(),
        )
    }

    suspend fun smartDocumentSnapshot(id: SmartActionId): SmartDocumentSnapshot? = opMutex.withLock {
        val s = session ?: return@withLock null
        // The snapshot is always exported through exportXlsx, even for ods documents.
        val base = s.exportXlsx()
        val title = _uiState.value.title
        // Characters that are not allowed in file names become underscores.
        val safeBase = title.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { "workbook" }
        val file = withContext(Dispatchers.IO) {
            writeSmartSnapshotFile(safeBase, s, base)
        }
        SmartDocumentSnapshot(
            absolutePath = file.absolutePath,
            displayName = "$safeBase.xlsx",
            mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            family = SmartDocumentFamily.SHEET,
            extension = "xlsx"
        )
    }

    fun sortSelection(ascending: Boolean) {
        if (!canEdit()) return
        val info = _gridInfo.value
        val sel = selection
        // The sorted block is clipped to the used area but never above the selection's first row
        // or column: rows 0..1000 with maxRow 20 sort rows 0..20.
        val r2 = sel.r2.coerceAtMost(info.maxRow.coerceAtLeast(sel.r1))
        val c2 = sel.c2.coerceAtMost(info.maxCol.coerceAtLeast(sel.c1))
        // At least two rows are needed; otherwise only the hint is shown.
        if (r2 - sel.r1 < 1) { toast(str(R.string.sh_sort_hint)); return }
        // The sort key is the anchor's column, kept inside the clipped block.
        val keyCol = sel.anchorC.coerceIn(sel.c1, c2)
        op { sess ->
            val batch = sheetBuildSortBatch(
                sheetIndex, sel.r1, sel.c1, r2, c2, keyCol, ascending,
                { r, c -> sortCellInput(sess, r, c) },
                { r, c -> sortSelectionDisplay(sess, this@SheetsViewModel, r, c) }
            ) ?: run { toast(str(R.string.sh_sel_too_big)); return@op }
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

    // ── Lifecycle / io ────────────────────────────────────────────────────────

    fun submitPassword(password: String) {
        val autosave = pendingPasswordAutosavePath
        // A pending autosave retry takes precedence over a URI retry; with neither, nothing
        // happens.
        if (autosave != null) {
            openAutosave(autosave, pendingPasswordAutosaveName, password)
        } else {
            pendingPasswordUri?.let { openUri(it, password, pendingPasswordRequireSaveAs) }
        }
    }

    // ── Formatting toggles ────────────────────────────────────────────────────

    // First argument is the engine's format bit, second the matching UI flag.
    fun toggleBold() = toggleFlag(8, UiFlagBold) { isBold(it) }

    fun toggleItalic() = toggleFlag(16, UiFlagItalic) { hasItalic(it) }

    fun toggleUnderline() = toggleFlag(32, UiFlagUnderline) { hasUnderline(it) }

    fun toggleStrike() = toggleFlag(64, UiFlagStrike) { hasStrike(it) }

    fun toggleWrap() {
        if (!canEdit()) return
        val sel = sel; val sheet = si
        // Uses the same flag-<bit> key form and toggle offer as the other flag toggles.
        formatOp("flag-4096", coalesce = true) { s ->
            val batch = SheetOpBatch()
            // The anchor cell's wrap decides; the whole range gets its opposite.
            batch.setWrap(sheet, sel.r1, sel.c1, sel.r2, sel.c2, !s.cellState(sheet, sel.anchorR, sel.anchorC).wrap)
            applyTracked(s, batch)
        }
    }

    fun toggleMerge() {
        if (!canEdit()) return
        // The anchor cell's merged state decides: a merged anchor unmerges every merge in the
        // selection.
        if (_uiState.value.cellState.merged) {
            op { s ->
                val batch = SheetOpBatch()
                batch.unmerge(si, sel.r1, sel.c1, sel.r2, sel.c2)
                applyTracked(s, batch)
            }
        } else {
            // Merging needs more than one cell and is capped at 501 rows by 201 columns from the
            // top-left.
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
            // The frozen flag in uiState decides; freezing splits at the anchor cell, and an
            // anchor at row 0, column 0 only shows the hint.
            if (_uiState.value.frozen) {
                batch.setFreeze(si, 0, 0)
                applyTracked(s, batch, bulkHint = true)
                toast(str(R.string.sh_unfreeze_done))
            } else if (sel.anchorR == 0 && sel.anchorC == 0) {
                toast(str(R.string.sh_freeze_hint))
            } else {
                batch.setFreeze(si, sel.anchorR, sel.anchorC)
                applyTracked(s, batch, bulkHint = true)
            }
        }
    }

    // ── Undo ──────────────────────────────────────────────────────────────────

    fun undo() {
        invalidateFormatOps()
        // Mirrors redo: same result layout, with the same cell bar, formula-index and autosave
        // steps done by hand.
        op { s ->
            val res = s.undo()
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
        // Without an argument the ribbon toggles; opening it also hides the keyboard.
        val target = open ?: !_uiState.value.ribbonOpen
        if (target != _uiState.value.ribbonOpen) {
            _uiState.update { it.copy(ribbonOpen = target) }
            if (target) eventChannel.trySend(SheetEvent.HideKeyboard)
        }
    }

    // ── Find & Replace ────────────────────────────────────────────────────────

    fun updateFindReplace(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        val prev = _findState.value
        // Only the query, match case or whole-word option triggers a new search and resets the
        // position; the replacement text is stored without searching.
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
        // Recomputes at once, without the 350 ms delay used after a selection change.
        statsExtended = !statsExtended
        statsJob?.cancel()
        statsJob = viewModelScope.launch {
            val s = session ?: return@launch
            val text = if (sel.single) "" else statsText(s)
            _uiState.update { it.copy(statsText = text) }
        }
    }

    private companion object {
        @Deprecated("Deprecated")
        const val EAGER_SMART_ACTION_CELL_LIMIT = 75000L
        /**
         * Cell limit shared by styleSel and toggleFlag.
         */
        private const val MAX_RECALC_CELLS = 20000L

        /**
         * UI flag bits written as flagsValue; each is a distinct power of two.
         */
        internal const val UiFlagBold = 1
        internal const val UiFlagItalic = 2
        internal const val UiFlagUnderline = 4
        internal const val UiFlagStrike = 8

        // The style flag each toggle reads off a cell, as steps the Java mapping table
        // (SheetsMappingFunction) runs.

        /** Whether [cell] is bold. */
        @JvmStatic
        fun isBold(cell: CellState): Boolean = cell.b

        /** Whether [cell] is italic. */
        @JvmStatic
        fun hasItalic(cell: CellState): Boolean = cell.i

        /** Whether [cell] is underlined. */
        @JvmStatic
        fun hasUnderline(cell: CellState): Boolean = cell.u

        /** Whether [cell] is struck through. */
        @JvmStatic
        fun hasStrike(cell: CellState): Boolean = cell.strike
    }
}

/**
 * Whether a document opened from [source] in [format] can overwrite that path:
 * only a non-null XLSX source that is not read-only qualifies.
 */
internal fun canOverwriteSheetsSource(
    source: String?,
    format: SheetsSourceFormat,
    readOnly: Boolean = false,
): Boolean = source != null && format == SheetsSourceFormat.XLSX && !readOnly
