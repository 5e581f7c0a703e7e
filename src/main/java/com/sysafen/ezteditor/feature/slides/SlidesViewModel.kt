/*
 * Runs the slide editor for one open SlidesSession, which is loaded from a content URI, an
 * autosave file or a new empty document, and exposes UI state, selection, find/replace state and
 * one-shot events as flows. Edits run as coroutines serialized by opMutex, through op() or through
 * formatOp(). formatOp() queues per key and drops any op queued before the last
 * invalidateFormatOps(). After each edit, applyBatch() and handleUndoResult() bump per-slide
 * revision counters, set dirtySlide and emit events so the UI re-renders, then scheduleAutosave()
 * debounces a recovery write. saveFence plus protectionDirty decide whether unsaved changes exist,
 * and the pending* fields hold an open that is waiting for a password.
 */
package com.sysafen.ezteditor.feature.slides

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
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
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlideShapeInfo
import com.sysafen.ezteditor.core.engine.SlideXfrm
import com.sysafen.ezteditor.core.engine.SlidesMeta
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.core.engine.newDocumentKey
import com.sysafen.ezteditor.feature.smartactions.LocalOutlineBuilder
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SmartCopy
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import com.sysafen.ezteditor.feature.smartactions.SmartOutlineItem
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Uses the Application for string resources, the content resolver and session opening; onCleared()
 * closes the session so no session outlives the ViewModel.
 */
class SlidesViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Handles URI reads and writes, autosave files, the recent list and the last-session record.
     */
    internal val repository = DocumentRepository(app)

    /**
     * Collectors started by adoptSession for the current session; closeSession cancels and clears
     * them so a replaced session can no longer touch UI state.
     */
    private val pipeJobs = mutableListOf<Job>()

    /**
     * Serializes every session mutation, open, save, export and search read; op(), formatOp() and
     * the open/save paths all take it before touching session.
     */
    internal val opMutex = Mutex()

    /**
     * Pending formatting ops keyed by string; formatOp offers into it and a worker drains each key
     * with take() until finishIfIdle() reports the key idle.
     */
    private val formatOps = OperationCoalescer<SlideFormatOp>()

    /**
     * Each SlideFormatOp records this value when queued, and the worker runs it only if it still
     * matches, so bumping it drops every op queued before a selection change, slide change, undo,
     * redo, mode switch or open.
     */
    private var formatEpoch = 0

    /**
     * Debounced autosave; scheduleAutosave restarts it, and save, export, exit and password
     * changes cancel it.
     */
    private var autosaveJob: Job? = null

    /**
     * The running find search; a new refresh, closing the bar or closing the session cancels it.
     */
    private var findJob: Job? = null

    /**
     * Null until the first open finishes; only adoptSession sets it and closeSession clears it.
     */
    internal var session: SlidesSession? = null
        private set

    /**
     * Names the autosave files, recent entry and last-session record; openUri and newDoc make a
     * fresh key, while exportAs re-adopts under the same key.
     */
    internal var docKey: String = newDocumentKey("slides")

    /** Content URI of the loaded document. */
    internal var sourceUri: String? = null

    /**
     * Display title, without the file extension when it comes from openUri.
     */
    internal var titleName: String = ""

    /**
     * Records the session generation at the last save and the dirty generations;
     * documentHasChanges compares the live generation against it.
     */
    private val saveFence = SavedGenerationFence()

    /**
     * LEGACY_PPT makes recentExt report the format's own extension and is checked by
     * canOverwriteSlidesSource before an in-place save.
     */
    private var sourceFormat = SlidesSourceFormat.GENERATED

    /**
     * Password applied when pptx bytes are exported; null writes unencrypted output, and pdf and
     * odp exports never use it.
     */
    private var outputPassword: String? = null

    /**
     * The password in effect at the last open or save; outputPassword differing from it is what
     * sets protectionDirty.
     */
    private var savedOutputPassword: String? = null

    /**
     * When true and neither password field is known, scheduleAutosave writes nothing.
     */
    private var sourcePasswordProtected = false

    /**
     * Byte size of the opened or last saved file, reported in smartDocumentContext; zero for new
     * documents.
     */
    private var sourceSizeBytes = 0L

    /**
     * A password was set or removed but not yet saved; documentHasChanges counts it even when the
     * generation has not moved.
     */
    private var protectionDirty = false

    /**
     * Autosave path waiting for a password; submitPassword retries it before pendingPasswordUri.
     */
    private var pendingPasswordAutosavePath: String? = null

    /**
     * Second argument handed back to openAutosave on a password retry.
     */
    private var pendingPasswordAutosaveName: String = ""

    /**
     * Format reported by the last PasswordRequired error; a WrongPassword prompt reuses it and
     * falls back to "Office" when blank.
     */
    private var pendingPasswordFormat: String = ""

    /**
     * Content URI waiting for a password; submitPassword reopens it with
     * pendingPasswordRequireSaveAs.
     */
    private var pendingPasswordUri: Uri? = null

    /**
     * Carries the requireSaveAs flag of openUri across a password prompt.
     */
    private var pendingPasswordRequireSaveAs = false

    /**
     * Set by saveCurrent(true); a successful save or save-format export then emits ExitReady, and
     * a failed export or cancelExitAfterSave clears it.
     */
    private var exitAfterSaveRequested = false

    internal val _uiState = MutableStateFlow(SlidesUiState())

    internal val uiState: StateFlow<SlidesUiState> = _uiState

    /**
     * Selected shape with its slide, shape id, a copy of the first four rect values, a fifth rect
     * value and its info; null means nothing selected.
     */
    internal val _selection = MutableStateFlow<ShapeSel?>(null)

    val selection: StateFlow<ShapeSel?> = _selection

    /**
     * Font names read from the session when it is adopted; empty if reading them throws.
     */
    private val _documentFonts = MutableStateFlow<List<String>>(emptyList())

    val documentFonts: StateFlow<List<String>> = _documentFonts

    /**
     * Incremented after fonts change so observers can redraw with the new fonts.
     */
    private val _fontRevision = MutableStateFlow(0L)

    val fontRevision: StateFlow<Long> = _fontRevision

    internal val _generation = MutableStateFlow(0)

    val generation: StateFlow<Int> = _generation

    /**
     * Recomputed only by updateEditStatus from documentHasChanges, hasUndo and hasRedo.
     */
    private val _editStatus = MutableStateFlow(DocumentEditStatus())

    val editStatus: StateFlow<DocumentEditStatus> = _editStatus

    internal val _findState = MutableStateFlow(FindReplaceState())

    val findState: StateFlow<FindReplaceState> = _findState

    /**
     * Results of the last completed search; _findState.current indexes into this list and replace
     * uses it directly.
     */
    private var findMatches = listOf<SlideSearchMatch>()

    // Per-slide user-edit stamp: +1 on every edit that can change that slide's
    // image (apply batch).
    @Volatile private var dirtySlide: Int = -1
    /**
     * One counter per slide. Structural edits rebuild it at the new slide count and bump every
     * entry; single-slide edits bump one entry in place. Example: [2,0,1] after a slide is added
     * becomes [3,1,2,1].
     */
    private var slideRevs: IntArray = IntArray(0)

    /**
     * Buffered, and every sender uses trySend, which never suspends, so the editing coroutines
     * never wait on the UI.
     */
    internal val eventChannel = Channel<SlUiEvent>(Channel.BUFFERED)

    /**
     * receiveAsFlow delivers each event to only one collector.
     */
    val events: Flow<SlUiEvent> = eventChannel.receiveAsFlow()

    /**
     * Makes boot run once per ViewModel, so a recreated screen does not reopen the document.
     */
    private var booted = false

    /**
     * Extension of the save format; every assignment here leaves it "pptx" or "odp".
     */
    private var srcExt = "pptx"

    // Shapes currently toggled into a bullet list (reset per session).
    private var bulletOn = HashSet<String>()

    // Outline stroke width in pixels.
    internal var lineWpx = 1

    /**
     * Replaces the current session and resets per-document state. The old session is closed first
     * so its collectors and jobs stop. saveFence is reset to the new generation and told whether a
     * source URI exists, so callers must set sourceUri before calling. Collectors are started
     * next, then meta is refreshed so slideRevs and the UI state size match the slide count.
     * Recovery is offered only for a document with no source URI whose autosave file already
     * exists.
     */
    private suspend fun adoptSession(
        core: SlidesSession,
        key: String,
        name: String,
        mode: SlidesMode = SlidesMode.READ,
        allowRecovery: Boolean = false
    ) {
        closeSession()
        session = core
        docKey = key
        saveFence.reset(core.generation.value, sourceUri != null)
        titleName = name
        bulletOn = HashSet()
        _selection.value = null
        // Any value from the session's events flow is sent as a Jammed event; the payload is not
        // inspected.
        pipeJobs += viewModelScope.launch { core.events.collect { eventChannel.trySend(SlUiEvent.Jammed) } }
        // The slide count, undo state and generation follow the session's own.
        pipeJobs += viewModelScope.launch { collectMeta(core) }
        pipeJobs += viewModelScope.launch { collectGeneration(core) }
        // Handles changes the session reports on its own: marks the generation dirty, then
        // re-emits a SlideDirty event, refreshes the notes flag and edit status, and restarts the
        // autosave timer.
        pipeJobs += viewModelScope.launch {
            core.slideChanges.collect { changed ->
                val exported = changed.generation == 0 || changed.generation == saveFence.dirtyGeneration()
                saveFence.mark(changed.generation)
                if (exported) outputPassword = savedOutputPassword
                dirtySlide = changed.slide
                eventChannel.trySend(SlUiEvent.SlideDirty(changed.slide, changed.generation))
                refreshNotesFlag(core, _uiState.value.cur)
                updateEditStatus()
                scheduleAutosave()
            }
        }
        // Meta is refreshed before slideRevs is sized, so the counter array matches the new deck.
        val meta = core.refreshMeta()
        _documentFonts.value = runCatching { core.documentFontNames() }.getOrDefault(emptyList())
        slideRevs = IntArray(meta.count)
        _uiState.update { it.copy(mode = mode, title = name, count = meta.count, cur = 0, loading = false) }
        refreshNotesFlag(core, 0)
        updateEditStatus()
        eventChannel.trySend(SlUiEvent.DocumentLoaded(allowRecovery))
        // Checked after the session is adopted, so an autosave file left under this key counts.
        val canRecover = sourceUri == null && autosavePathOrNull() != null
        repository.saveLastSession(docKey, name, canRecover)
        repository.touchRecent(
            sourceUri,
            name,
            autosavePathOrNull(),
            recentExt(),
            canRecover,
            docKey
        )
    }

    // out[0] != 0: applied; out[1] != 0: deck structure changed; out[2]: the single dirty slide or -1.
    internal suspend fun applyBatch(core: SlidesSession, batch: SlideOpBatch): IntArray {
        // Results with fewer than four entries or out[0] == 0 return unchanged, with no events and
        // no autosave. Callers read out[3] as the id of a newly added shape.
        val out = core.apply(batch)
        if (out.size < 4 || out[0] == 0) return out
        val generation = core.generation.value
        if (out[1] != 0) {
            val count = core.meta.value.count
            val revs = IntArray(count)
            // Slides that did not exist before start at 1, and every existing slide is bumped,
            // because any thumbnail may now be stale.
            for (i in 0 until count) revs[i] = (slideRevs.getOrNull(i) ?: 0) + 1
            slideRevs = revs
            dirtySlide = -1
            eventChannel.trySend(SlUiEvent.Structural(count, generation))
        } else if (out[2] >= 0) {
            // An index beyond slideRevs still sets dirtySlide and emits SlideDirty, but no counter
            // is bumped.
            if (out[2] < slideRevs.size) slideRevs[out[2]]++
            dirtySlide = out[2]
            eventChannel.trySend(SlUiEvent.SlideDirty(out[2], generation))
        } else {
            dirtySlide = -1
        }
        // The notes flag follows the current slide, because the batch may have changed that
        // slide's notes or moved a different slide into its place.
        refreshNotesFlag(core, _uiState.value.cur)
        scheduleAutosave()
        return out
    }

    /**
     * Returns a path only when the autosave file for docKey and srcExt exists on disk.
     */
    private fun autosavePathOrNull(): String? =
        repository.autosaveFile(docKey, srcExt).takeIf { it.exists() }?.absolutePath

    /**
     * Centres a w by h box on the slide. Example: a 1280x720 slide and a 640x360 box give x = 320,
     * y = 180. With no session, default SlidesMeta sizes are used.
     */
    internal fun centeredXfrm(w: Float, h: Float): SlideXfrm {
        val meta = metaNow() ?: SlidesMeta()
        return SlideXfrm.fromPx(
            (meta.slideWpx - w) / 2f, (meta.slideHpx - h) / 2f, w, h
        )
    }

    /**
     * The epoch is bumped before the session closes, so queued formatting never runs on the next
     * session. Collectors, autosave and find are cancelled before close so none of them uses a
     * closed session.
     */
    private fun closeSession() {
        invalidateFormatOps()
        pipeJobs.forEach { it.cancel() }
        pipeJobs.clear()
        autosaveJob?.cancel()
        findJob?.cancel()
        session?.close()
        session = null
    }

    /**
     * Password protection is added only for pptx output with outputPassword set, by the
     * two-argument exportBytes on the Default dispatcher. Any ext other than pdf or odp exports
     * pptx.
     */
    internal suspend fun exportBytes(core: SlidesSession, ext: String): ByteArray {
        val bytes = when (ext) {
            "pdf" -> core.exportPdf()
            "odp" -> core.exportOdp()
            else -> core.exportPptx()
        }
        val password = outputPassword
        if (ext != "pptx" || password == null) return bytes
        return withContext(Dispatchers.Default) { exportBytes(bytes, password) }
    }

    /**
     * Queues a formatting op under key; toggle ops go through offerToggle, all others through
     * offerLatest. When the offer returns false, no worker is launched from this call.
     */
    private fun formatOp(key: String, toggle: Boolean = false, block: suspend (SlidesSession) -> Unit) {
        val op = SlideFormatOp(formatEpoch, block)
        if (toggle) {
            if (!formatOps.offerToggle(key, op)) return
        } else {
            if (!formatOps.offerLatest(key, op)) return
        }

        viewModelScope.launch {
            var finished = false
            try {
                // The outer loop repeats while finishIfIdle returns false, so ops that arrive
                // after the last take are still drained by this worker.
                while (true) {
                    while (true) {
                        val next = formatOps.take(key) ?: break
                        try {
                            opMutex.withLock {
                                val s = session ?: return@withLock
                                // An op queued before the last invalidateFormatOps is skipped; a
                                // missing session skips it as well.
                                if (next.epoch == formatEpoch) next.block(s)
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            toast(e.message ?: "Formatting failed", 5000)
                        }
                    }
                    if (formatOps.finishIfIdle(key)) {
                        finished = true
                        break
                    }
                }
            } finally {
                // Give the key back if the worker ends before draining its queue.
                if (!finished) formatOps.release(key)
            }
        }
    }

    /** Invalidate every queued formatting op. */
    private fun invalidateFormatOps() {
        // Epoch bump plus clearPending: ops already taken by a worker also fail the epoch check
        // and are skipped.
        formatEpoch++
        formatOps.clearPending()
    }

    /**
     * Same counter and event bookkeeping as applyBatch, for undo and redo results. When the result
     * is neither structural nor single-slide, dirtySlide is left as it was, and notes are
     * refreshed by the callers instead.
     */
    private fun handleUndoResult(ids: IntArray, session: SlidesSession) {
        if (ids.size < 4 || ids[0] == 0) return
        val generation = session.generation.value
        if (ids[1] != 0) {
            val n = session.meta.value.count
            slideRevs = IntArray(n) { (slideRevs.getOrNull(it) ?: 0) + 1 }
            dirtySlide = -1
            eventChannel.trySend(SlUiEvent.Structural(n, generation))
        } else if (ids[2] >= 0) {
            if (ids[2] < slideRevs.size) slideRevs[ids[2]]++
            dirtySlide = ids[2]
            eventChannel.trySend(SlUiEvent.SlideDirty(ids[2], generation))
        }
        scheduleAutosave()
    }

    // ── Find label + navigation ─────────────────────────────────────────────
    private fun matchLabel(match: SlideSearchMatch?): String {
        if (match == null) return ""
        val kind = if (match.shapeId < 0) str(R.string.sl_find_notes) else str(R.string.sl_find_shape)
        return str(R.string.sl_find_slide, match.slide + 1) + " \u2022 " + kind + " \u2022 " + match.preview
    }

    /**
     * Steps through matches with wraparound; a current of -1 counts as 0. Example with 5 matches:
     * current 4, +1 gives (5 + 5) % 5 = 0; current 0, -1 gives (5 - 1) % 5 = 4. Adding the size
     * first keeps the result non-negative.
     */
    private fun moveFind(delta: Int) {
        if (findMatches.isEmpty()) return
        val current = _findState.value.current
        val moved = (if (current < 0) 0 else current) + delta
        val next = (findMatches.size + moved) % findMatches.size
        _findState.update { it.copy(current = next, label = matchLabel(findMatches[next])) }
        selectFindMatch(next)
    }

    /**
     * Toasts when nothing is selected and returns null, so callers can return straight away.
     */
    private fun needSel(): ShapeSel? = _selection.value.also { if (it == null) toast(str(R.string.sl_need_sel)) }

    /**
     * Runs block under opMutex with the current session; with no session nothing runs.
     * Cancellation is rethrown; other errors become toasts.
     */
    private fun op(block: suspend (SlidesSession) -> Unit) {
        viewModelScope.launch {
            try {
                opMutex.withLock {
                    val s = session ?: return@withLock
                    block(s)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                toast(e.message ?: "Presentation operation failed", 5000)
            }
        }
    }

    // Reopens an autosaved file; password problems are handed to the UI as a password request.
    private fun openAutosave(path: String, mode: String, password: String? = null) {
        // The whole open holds opMutex so no edit or save runs against a half-replaced session.
        viewModelScope.launch {
            opMutex.withLock {
                try {
                    val bytes = repository.readAutosave(path)
                    if (bytes == null) {
                        toast(str(R.string.sl_open_fail, path), 6000)
                    } else {
                        // A file with no extension is treated as pptx; srcExt is still forced to
                        // pptx or odp below.
                        val ext = File(path).extension.lowercase().ifEmpty { "pptx" }
                        val fileName = File(path).name
                        // The file is probed before opening so the protection type decides whether
                        // the supplied password is kept for output.
                        val protection = OfficeCrypto.probe(bytes, fileName)
                        val s = withContext(Dispatchers.Default) {
                            openAutosaveSession(
                                bytes = bytes,
                                path = path,
                                password = password
                            )
                        }
                        // On success the pending password state is cleared and the document is
                        // treated as sourceless: saving it must go through Save As.
                        if (s != null) {
                            pendingPasswordUri = null
                            pendingPasswordAutosavePath = null
                            pendingPasswordAutosaveName = ""
                            pendingPasswordFormat = ""
                            sourceUri = null
                            srcExt = if (ext == "odp") "odp" else "pptx"
                            sourceFormat = SlidesSourceFormat.GENERATED
                            sourceSizeBytes = bytes.size.toLong()
                            sourcePasswordProtected = protection.passwordRequired
                            // The password is kept for output only for OOXML protection; otherwise
                            // output is unencrypted.
                            outputPassword = password.takeIf {
                                protection.type == OfficeProtectionType.OOXML
                            }
                            savedOutputPassword = outputPassword
                            protectionDirty = false
                            val dispName = fileName.substringBeforeLast(".", fileName)
                            // adoptSession resets the save fence, so markUnsaved must come after
                            // it for the recovered document to show as unsaved.
                            adoptSession(s, dispName, mode)
                            saveFence.markUnsaved()
                            updateEditStatus()
                        } else {
                            toast(str(R.string.sl_open_fail, SlidesSession.lastError()), 6000)
                        }
                    }
                } catch (e: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = mode
                    pendingPasswordFormat = e.format
                    eventChannel.trySend(SlUiEvent.RequestPassword(e.format, incorrect = false))
                } catch (e: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = mode
                    eventChannel.trySend(
                        SlUiEvent.RequestPassword(
                            pendingPasswordFormat.ifBlank { "Office" },
                            incorrect = true
                        )
                    )
                } catch (e: Throwable) {
                    // Any other failure clears the pending autosave so a later password submit
                    // does not retry it.
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    toast(str(R.string.sl_open_fail, e.message ?: "?"), 6000)
                }
            }
        }
    }

    /**
     * Returns without an event when the shape is missing, has no text, or its rect has fewer than
     * five values. The shape is selected first, then OpenTextEdit carries its text, the first four
     * rect values, its size (18 pt when not positive), alignment, bold, italic, font and
     * selectAll.
     */
    suspend fun openTextEditInner(s: SlidesSession, slideIdx: Int, shapeId: Int, selectAll: Boolean = false) {
        val info = s.shapeInfo(slideIdx, shapeId) ?: return
        if (!info.hasText) return
        val r = s.shapeRect(slideIdx, shapeId); if (r.size < 5) return
        val txt = s.shapeText(slideIdx, shapeId)
        selectAfter(s, slideIdx, shapeId)
        eventChannel.trySend(
            SlUiEvent.OpenTextEdit(slideIdx, shapeId, txt, floatArrayOf(r[0], r[1], r[2], r[3]),
                if (info.sizePt > 0f) info.sizePt else 18f, info.align, info.bold, info.italic, info.font, selectAll)
        )
    }

    /**
     * Legacy .ppt sources report their own extension in the recent list; all others report srcExt.
     */
    private fun recentExt(): String =
        if (sourceFormat == SlidesSourceFormat.LEGACY_PPT) sourceFormat.recentExt else srcExt

    // Debounces, then collects the matches for the open find bar's current query.
    fun refreshFindMatches() {
        // Snapshot of the query settings this search runs for; results are compared with the live
        // state afterwards.
        val f = _findState.value
        if (!f.open) return
        findJob?.cancel()
        // An empty query clears results at once, without a search or a delay.
        if (f.query.isEmpty()) {
            findMatches = emptyList()
            _findState.update { it.copy(count = 0, current = -1, label = "", busy = false, limitReached = false) }
            return
        }
        findJob = viewModelScope.launch {
            // A 120 ms debounce; typing again cancels this job before the search starts.
            delay(120)
            _findState.update { it.copy(busy = true) }
            // Only reading chunks needs the lock; matching runs on Default without holding
            // opMutex.
            val chunks = opMutex.withLock { session?.searchChunks().orEmpty() }
            val matches = withContext(Dispatchers.Default) { slideMatches(chunks, f) }
            val stillSame = _findState.value.let { g ->
                g.open && g.query == f.query && g.matchCase == f.matchCase && g.wholeWord == f.wholeWord
            }
            // Results for a query, case or whole-word setting that changed, or for a closed bar,
            // are dropped.
            if (!stillSame) return@launch
            findMatches = matches
            // The previous position is clamped into range. Example: current 7 with 3 matches
            // becomes 2, and -1 becomes 0.
            val current = if (matches.isEmpty()) -1 else _findState.value.current.coerceIn(0, matches.lastIndex)
            _findState.update {
                it.copy(
                    busy = false,
                    count = matches.size,
                    current = current,
                    label = matchLabel(matches.getOrNull(current)),
                    limitReached = matches.size >= 20000,
                )
            }
            if (current >= 0) selectFindMatch(current)
        }
    }

    /**
     * Updates only the flag; it does not check that slideIdx is still the current slide.
     */
    private suspend fun refreshNotesFlag(s: SlidesSession, slideIdx: Int) {
        val has = s.notes(slideIdx).isNotEmpty()
        _uiState.update { it.copy(hasNotes = has) }
    }

    /**
     * Re-reads the selected shape's rect and info after an edit; the selection becomes null if the
     * shape is gone or its rect has fewer than five values.
     */
    suspend fun refreshSelection(s: SlidesSession) {
        val sel = _selection.value ?: return
        val r = s.shapeRect(sel.slideIdx, sel.shapeId)
        val info = s.shapeInfo(sel.slideIdx, sel.shapeId)
        _selection.value = if (r.size >= 5 && info != null) {
            ShapeSel(sel.slideIdx, sel.shapeId, floatArrayOf(r[0], r[1], r[2], r[3]), r[4], info)
        } else null
    }

    fun addSlide(index: Int, kind: String) {
        op { s -> addSlideOps(s, index, kind) }
    }

    /**
     * A null colour is sent as colour argument 0.
     */
    fun applyTextColor(argb: Int?) {
        textStyle(ES_TEXT_COLOR, colorArg = argb ?: 0)
    }

    /**
     * After a password change, old autosaves are discarded and the recent entry is rewritten with
     * no recovery path and not dirty. An immediate autosave then writes recovery data, which
     * scheduleAutosave may still skip.
     */
    private fun rewriteRecoveryForProtection() {
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            repository.touchRecent(sourceUri, titleName, null, saveExt(), false, docKey)
            repository.saveLastSession(docKey, titleName, false)
            scheduleAutosave(delayMs = 0L)
        }
    }

    /**
     * A URI wins over a recovery path, which wins over a new document; a new document defaults to
     * pptx.
     */
    fun boot(uriString: Uri?, recoveryPath: String?, recoveryName: String?, requestedFormat: String?, forceSaveAs: Boolean) {
        if (booted) return
        booted = true
        when {
            uriString != null -> openUri(uriString, password = null, requireSaveAs = forceSaveAs)
            recoveryPath != null -> openAutosave(recoveryPath, recoveryName ?: str(R.string.sl_doc_default_title))
            else -> newDoc(requestedFormat ?: "pptx", recoveryName)
        }
    }

    fun cancelExitAfterSave() { exitAfterSaveRequested = false }

    /**
     * Clears every pending-password field, so a later submitPassword does nothing.
     */
    fun cancelPasswordOpen() {
        pendingPasswordUri = null
        pendingPasswordAutosavePath = null
        pendingPasswordAutosaveName = ""
        pendingPasswordFormat = ""
        pendingPasswordRequireSaveAs = false
    }

    /**
     * The epoch bump drops formatting still queued for the old selection.
     */
    fun clearSelection() { invalidateFormatOps(); _selection.value = null }

    fun closeFindReplace() {
        findJob?.cancel()
        // Query and matches are kept, so reopening the bar searches again through openFindReplace.
        _findState.update { it.copy(open = false, busy = false) }
    }

    /**
     * Replaces every autosave for this key with the saved bytes and returns the new autosave path,
     * or null if writing fails.
     */
    private suspend fun savedRecovery(bytes: ByteArray, name: String): String? {
        runCatching { repository.discardAutosaves(docKey) }
        return syncSavedSnapshot(bytes, name)
    }

    private fun scheduleAutosave(delayMs: Long = 3_000L) {
        // Skipped for a protected source with no known password, with no session, or with no
        // unsaved changes. Each call restarts the timer, so the write happens delayMs after the
        // last edit.
        if ((sourcePasswordProtected && outputPassword == null && savedOutputPassword == null) || session == null || !documentHasChanges()) return
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch { delay(delayMs); persistAutosave() }
    }

    /**
     * Selects the shape only when its rect has at least five values and its info exists; otherwise
     * the selection is left as it was.
     */
    internal suspend fun selectAfter(session: SlidesSession, slide: Int, shapeId: Int) {
        val rect = session.shapeRect(slide, shapeId)
        val info = session.shapeInfo(slide, shapeId)
        if (rect.size >= 5 && info != null) select(slide, shapeId, rect, info)
    }

    /**
     * Runs under op, so the current slide, scroll and selection change only after earlier edits
     * finish. A notes match clears the selection.
     */
    private fun selectFindMatch(index: Int) = op {
        val match = findMatches.getOrNull(index) ?: return@op
        _uiState.update { it.copy(cur = match.slide) }
        eventChannel.trySend(SlUiEvent.ScrollToSlide(match.slide, smooth = true))
        if (match.shapeId >= 0) selectAfter(it, match.slide, match.shapeId) else _selection.value = null
    }

    internal fun str(id: Int, vararg a: Any): String = getApplication<Application>().getString(id, *a)

    /**
     * Each suffix is removed once, in order, and case-sensitively: "deck.pptx" gives "deck",
     * "DECK.PPTX" stays as is, and an empty result becomes the default title.
     */
    private fun stripExt(n: String) = n.removeSuffix(".pptx").removeSuffix(".odp").removeSuffix(".ppt").ifEmpty { str(R.string.sl_doc_default_title) }

    // Stores the snapshot as autosave; on failure the autosave for this name is discarded and null returned.
    private suspend fun syncSavedSnapshot(bytes: ByteArray, name: String): String? =
        runCatching { repository.autosave(docKey, bytes, name) }.getOrElse { runCatching { repository.discardAutosave(docKey, name) }.getOrNull(); null }

    /**
     * Needs a selected shape with text. The selection is captured now, and each op code has its
     * own key, so repeated requests for one style keep only the latest.
     */
    private fun textStyle(op: Int, colorArg: Int = 0, style0: Float = 0f, fontName: String = "", pAlign: Int = 0, listMode: Int = 0) {
        val sel = _selection.value ?: return toast(str(R.string.sl_need_text))
        if (!sel.info.hasText) return toast(str(R.string.sl_need_text))
        formatOp("text-$op") { s -> textStyle(s, sel, op, 0, colorArg, style0, fontName, pAlign, listMode) }
    }

    // 9525 EMU per pixel
    private fun toEmu(pixels: Float): Long = (pixels * 9525f).toLong()

    internal fun toast(message: String, ms: Int = 3800) { eventChannel.trySend(SlUiEvent.Toast(message, ms.toLong())) }

    private fun boldOf(s: SlideShapeInfo) = s.bold

    private fun italicOf(s: SlideShapeInfo) = s.italic

    private fun strikeOf(s: SlideShapeInfo) = s.strike

    /**
     * Uses offerToggle under a "text-toggle-" key, separate from the textStyle keys; the selection
     * is captured at call time.
     */
    private fun toggleTextStyle(op: Int, intArg: Int, toggle: (SlideShapeInfo) -> Boolean) {
        val sel = _selection.value ?: return toast(str(R.string.sl_need_text))
        if (!sel.info.hasText) return toast(str(R.string.sl_need_text))
        formatOp("text-toggle-$op", true) { s -> toggleTextStyle(s, sel, op, toggle, intArg) }
    }

    private fun underlineOf(s: SlideShapeInfo) = s.underline

    /**
     * Emits a new DocumentEditStatus; called after every save, load, password change and
     * session-reported change.
     */
    internal fun updateEditStatus() { _editStatus.value = DocumentEditStatus(documentHasChanges(), hasUndo(), hasRedo()) }

    /**
     * -1 after structural edits or when no single slide is known.
     */
    fun getDirtySlide(): Int = dirtySlide

    fun commitShapeText(slide: Int, shape: Int, text: String, onCommitted: (() -> Unit)?) {
        op { session ->
            // Runs onCommitted inside op, after the text is set, only if op runs the block.
            commitShapeTextOps(session, slide, shape, text, onCommitted)
        }
    }

    fun deleteShape() {
        // The selection is captured before the op is queued, so the shape deleted is the one
        // selected at the tap.
        val sel = needSel() ?: return
        op { session -> deleteShapeOps(session, sel) }
    }

    fun deleteSlide(index: Int) {
        // the last remaining slide cannot be removed
        if (_uiState.value.count <= 1) {
            toast(str(R.string.sl_cant_del_last))
            return
        }
        op { session -> deleteSlideOps(session, index) }
    }

    /**
     * True when the session generation differs from the saved one by the fence's rule, or when a
     * password change is unsaved; with no session, generation 0 is used.
     */
    fun documentHasChanges(): Boolean =
        saveFence.documentHasChanges(session?.generation?.value ?: 0) || protectionDirty

    fun dragEnd(slide: Int, shape: Int, x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        // The drag is applied only if, when the op runs, the selection is still the same slide and
        // shape; otherwise it is ignored.
        op { session -> _selection.value?.takeIf { it.slideIdx == slide && it.shapeId == shape }?.let { dragEndOps(session, it, x, y, width, height, rotation) } }
    }

    fun dupShape() {
        val sel = needSel() ?: return
        op { session -> dupShape(session, sel) }
    }

    fun dupSlide(index: Int) {
        op { session -> dupSlide(session, index) }
    }

    /**
     * Only clears the presenting flag; the current slide and mode are kept.
     */
    fun endShow() {
        if (_uiState.value.presenting) {
            _uiState.update { it.copy(presenting = false) }
        }
    }

    /**
     * A document with a source URI exits at once and keeps its autosaves and recent entry. A
     * sourceless one has its autosaves discarded and its recent entry removed before ExitReady.
     */
    fun exitWithoutChanges() {
        exitAfterSaveRequested = false
        if (sourceUri != null) {
            eventChannel.trySend(SlUiEvent.ExitReady)
            return
        }
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            repository.removeRecentByKey(docKey)
            repository.saveLastSession(docKey, titleName, fromRecovery = false)
            eventChannel.trySend(SlUiEvent.ExitReady)
        }
    }

    /**
     * Unlike exitWithoutChanges, autosaves are always discarded, and a sourced document keeps its
     * recent entry with no recovery path and not dirty.
     */
    fun discardChangesForExit() {
        exitAfterSaveRequested = false
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            if (sourceUri == null) repository.removeRecentByKey(docKey)
            else repository.touchRecent(
                sourceUri,
                titleName,
                null,
                recentExt(),
                dirty = false,
                key = docKey,
            )
            repository.saveLastSession(docKey, titleName, fromRecovery = false)
            eventChannel.trySend(SlUiEvent.ExitReady)
        }
    }

    // ── save / export ────────────────────────────────────────────────────────

    /** Writes the document as [ext] to [uri]; in the save format the written file becomes the new source. */
    fun exportAs(uri: Uri, ext: String) {
        // A PDF export leaves the document unchanged, so the pending autosave keeps running.
        if (ext != "pdf") autosaveJob?.cancel()
        toast(str(R.string.sl_creating_file, ext), 1800)
        viewModelScope.launch {
            opMutex.withLock {
                // Returning from launch inside withLock still releases opMutex.
                val sess = session ?: return@launch
                runCatching {
                    val bytes = exportBytes(sess, ext)
                    // An empty export is treated as a failure and reported through onFailure.
                    if (bytes.isEmpty()) error("empty")
                    val committed = repository.writeNewUri(uri, bytes, ext)
                    bytes to committed
                }.mapCatching { (bytes, newUri) ->
                    toast(str(R.string.sl_export_done, "$titleName.$ext"))
                    // Only an export in the save format replaces the source; other formats are
                    // plain copies.
                    if (ext == saveExt()) {
                        repository.persistPermission(newUri)
                        sourceUri = newUri.toString()
                        sourceSizeBytes = bytes.size.toLong()
                        srcExt = ext
                        // Set to PPTX for both pptx and odp here.
                        sourceFormat = SlidesSourceFormat.PPTX
                        sourcePasswordProtected = outputPassword != null
                        // Reopening the written bytes makes the session match the file on disk; if
                        // reopening returns null, error() throws with SlidesSession.lastError(),
                        // which onFailure shows.
                        val newSession = (if (ext == "odp")
                            SlidesSession.openOdp(getApplication(), bytes)
                        else
                            SlidesSession.openPptx(getApplication(), bytes, outputPassword))
                            ?: error(SlidesSession.lastError())
                        // Re-adopting under the same docKey keeps autosave and recent records
                        // together; markSaved must follow because adoptSession resets the fence.
                        adoptSession(newSession, docKey, titleName, _uiState.value.mode)
                        saveFence.markSaved(newSession.generation.value)
                        savedOutputPassword = outputPassword
                        protectionDirty = false
                        updateEditStatus()
                        repository.touchRecent(
                            sourceUri, titleName,
                            savedRecovery(bytes, srcExt),
                            recentExt(),
                            dirty = false, key = docKey,
                        )
                        repository.saveLastSession(docKey, titleName, fromRecovery = false)
                        eventChannel.trySend(SlUiEvent.SaveCompleted)
                        if (exitAfterSaveRequested) {
                            exitAfterSaveRequested = false
                            eventChannel.trySend(SlUiEvent.ExitReady)
                        }
                    }
                }.onFailure { error ->
                    toast(str(R.string.sl_export_err, error.message ?: "?"), 6000)
                    // A failed export clears the exit request so a later success does not close
                    // the editor.
                    exitAfterSaveRequested = false
                }
            }
        }
    }

    fun hasUndo() = _uiState.value.canUndo

    fun hasRedo() = _uiState.value.canRedo

    /**
     * True while output will be password-protected, even before that is saved.
     */
    fun hasDocumentPassword() = outputPassword != null

    fun insertImage(uri: Uri) {
        // The target slide is fixed at call time, before the op waits for the lock.
        val cur = _uiState.value.cur
        op { session ->
            runCatching {
                val cr = getApplication<Application>().contentResolver
                val bytes = withContext(Dispatchers.IO) {
                    cr.openInputStream(uri)?.use {
                        // Reading is bounded by MAX_EMBEDDED_BINARY_BYTES; an unreadable stream
                        // gives null and the insert quietly stops.
                        OfficeDocumentLimits.readDeclaredEntryBounded(it,
                            OfficeDocumentLimits.MAX_EMBEDDED_BINARY_BYTES,
                            "Embedded image")
                    }
                } ?: return@runCatching
                // Decode only the bounds to reject images that cannot be read.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    toast(str(R.string.sl_invalid_image), 5000); return@runCatching
                }
                val iw = bounds.outWidth.toFloat(); val ih = bounds.outHeight.toFloat()
                val meta = metaNow() ?: SlidesMeta()
                val maxW = meta.slideWpx * 0.6f; val maxH = meta.slideHpx * 0.6f
                // Fits the image into 60 percent of the slide without enlarging it. Example: a
                // 2000x1000 image on 1280x720 gives min(1, 768/2000, 432/1000) = 0.384, so
                // 768x384.
                val scale = min(1f, min(maxW / iw, maxH / ih))
                val w = iw * scale; val h = ih * scale
                // Extension comes from the MIME type; anything other than JPEG or WebP is stored
                // as png.
                val ext = when (cr.getType(uri)) {
                    "image/jpeg", "image/jpg" -> "jpg"
                    "image/webp" -> "webp"
                    else -> "png"
                }
                val batch = SlideOpBatch()
                batch.addShape(cur, 1, "", centeredXfrm(w, h), bytes, ext)
                val ids = applyBatch(session, batch)
                // ids[3] is the new shape id; it is selected when non-negative.
                if (ids.size >= 4 && ids[3] >= 0) selectAfter(session, cur, ids[3])
            }.getOrElse { toast(str(R.string.sl_open_fail, it.message ?: "?")) }
        }
    }

    /**
     * Inserts one agenda slide in a single batch under opMutex. At least two items are required,
     * and it refuses when a non-notes chunk on slide index 0 or 1 already has a generated outline
     * title. Throws instead of toasting, so the caller reports failures.
     */
    suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult = opMutex.withLock {
        require(outline.items.size >= 2) { "The outline needs at least two sections." }
        val s = checkNotNull(this.session) { "The presentation is not ready." }
        val chunks = s.searchChunks()
        check(chunks.none { !it.isNotes && it.slide <= 1 && LocalOutlineBuilder.isGeneratedOutlineTitle(it.text) }) {
            "An agenda slide is already present near the start of this presentation."
        }
        invalidateFormatOps()
        val meta = s.refreshMeta()
        // The agenda goes right after the first slide, or first in an empty deck.
        val index = minOf(meta.count, 1)
        // Falls back to 1280x720 when meta reports a non-positive size.
        val slideW = meta.slideWpx.takeIf { it > 0f } ?: 1280f
        val slideH = meta.slideHpx.takeIf { it > 0f } ?: 720f
        // Both boxes have 7.5 percent side margins. On 1280x720: left 96 px, width 1088 px, title
        // at y 54 px with height 100.8 px, body at y 176.4 px with height 460.8 px.
        val left = slideW * 0.075f
        val width = slideW * 0.85f
        val batch = SlideOpBatch()
        batch.addSlide(index)
        batch.addShape(index, 0,
            xfrm = SlideXfrm(toEmu(left), toEmu(slideH * 0.075f), toEmu(width), toEmu(0.14f * slideH)),
            text = outline.title, fontSize = 30f, align = 1, anchor = 1)
        val bodyXfrm = SlideXfrm(toEmu(left), toEmu(0.245f * slideH), toEmu(width), toEmu(slideH * 0.64f))
        val bodyText = outline.items.joinToString("\n") { outlineItemLabel(it) }
        val count = outline.items.size
        batch.addShape(index, 0, xfrm = bodyXfrm, text = bodyText,
            fontSize = when (count) { in 0..6 -> 22f; in 7..9 -> 19f; else -> 17f }, anchor = 2)
        val ids = applyBatch(s, batch)
        // ids[1] must be non-zero, so the batch has to report a structural change.
        check(ids.size >= 4 && ids[0] != 0 && ids[1] != 0) { "The agenda slide could not be inserted." }
        _selection.value = null
        _uiState.update { it.copy(mode = SlidesMode.EDIT, cur = index, busy = false) }
        eventChannel.trySend(SlUiEvent.ScrollToSlide(index, true))
        SmartActionMutationResult(
            SmartCopy("Inserted one editable agenda slide with ${outline.items.size} items.",
                "\u0110\u00e3 ch\u00e8n m\u1ed9t slide n\u1ed9i dung c\u00f3 ${outline.items.size} m\u1ee5c v\u00e0 c\u00f3 th\u1ec3 ch\u1ec9nh s\u1eeda.").resolve(),
            listOf(SmartCopy("The new slide is part of this deck and the whole insertion is one Undo step.",
                "Slide m\u1edbi n\u1eb1m trong b\u00e0i tr\u00ecnh chi\u1ebfu n\u00e0y v\u00e0 to\u00e0n b\u1ed9 ph\u1ea7n ch\u00e8n l\u00e0 m\u1ed9t b\u01b0\u1edbc Ho\u00e0n t\u00e1c.").resolve()),
        )
    }

    /**
     * The target slide is fixed at call time. The shape is half the slide in each dimension and
     * centred, and the kind argument is 2 for "line" and 0 otherwise.
     */
    fun insertShape(prst: String) {
        val cur = _uiState.value.cur
        val isLine = prst == "line"
        op { session ->
            runCatching {
                val meta = metaNow() ?: SlidesMeta()
                val w = meta.slideWpx * 0.5f; val h = meta.slideHpx * 0.5f
                val batch = SlideOpBatch()
                batch.addShape(cur, if (isLine) 2 else 0, prst, centeredXfrm(w, h))
                val ids = applyBatch(session, batch)
                if (ids.size >= 4 && ids[3] >= 0) selectAfter(session, cur, ids[3])
            }.getOrElse { toast(str(R.string.sl_open_fail, it.message ?: "?")) }
        }
    }

    /**
     * An empty textbox half the slide wide and 18 percent of its height, centred on the current
     * slide.
     */
    fun insertTextbox() {
        val cur = _uiState.value.cur
        op { session ->
            runCatching {
                val meta = metaNow() ?: SlidesMeta()
                val w = meta.slideWpx * 0.5f; val h = meta.slideHpx * 0.18f
                val batch = SlideOpBatch()
                batch.addShape(cur, 0, xfrm = centeredXfrm(w, h), text = "")
                val ids = applyBatch(session, batch)
                if (ids.size >= 4 && ids[3] >= 0) selectAfter(session, cur, ids[3])
            }.getOrElse { toast(str(R.string.sl_open_fail, it.message ?: "?")) }
        }
    }

    fun isExitAfterSaveRequested() = exitAfterSaveRequested

    /**
     * Cached meta of the session, or null with no session.
     */
    fun metaNow(): SlidesMeta? = session?.meta?.value

    fun moveSlide(from: Int, to: Int) {
        op { session ->
            val cur = _uiState.value.cur; val m = metaNow() ?: return@op
            // Out-of-range or same-position moves do nothing.
            if (from !in 0 until m.count || to !in 0 until m.count || from == to) return@op
            val same = from == cur
            applyBatch(session, SlideOpBatch().moveSlide(from, to)
                .setSlide(if (same) to else if (from < cur && cur <= to) cur - 1 else if (to <= cur && cur < from) cur + 1 else cur))
        }
    }

    /**
     * Any ext other than "odp" makes a pptx document. A blank title becomes the default title. The
     * new document gets a fresh key and opens in EDIT mode with recovery allowed.
     */
    fun newDoc(ext: String, title: String?) {
        viewModelScope.launch {
            opMutex.withLock {
                val s = withContext(Dispatchers.Default) { newDocSession() } ?: run {
                    toast(str(R.string.sl_open_fail, SlidesSession.lastError()), 6000)
                    return@withLock
                }
                val name = title?.trim()?.takeIf { it.isNotEmpty() } ?: str(R.string.sl_doc_default_title)
                sourceUri = null
                srcExt = if (ext == "odp") "odp" else "pptx"
                sourceFormat = SlidesSourceFormat.GENERATED
                sourceSizeBytes = 0L
                sourcePasswordProtected = false
                outputPassword = null
                savedOutputPassword = null
                protectionDirty = false
                adoptSession(s, newDocumentKey("slides"), name, SlidesMode.EDIT, true)
            }
        }
    }

    fun nextFind() = moveFind(+1)

    /**
     * Closes the session before the ViewModel is destroyed.
     */
    public override fun onCleared() {
        closeSession()
        super.onCleared()
    }

    /** Lets the open session pick up the changed fonts, then bumps the font revision. */
    fun onExternalFontsChanged() = op { session ->
        session.fontsChanged()
        _fontRevision.value++
    }

    /**
     * Opening the bar searches again with the stored query.
     */
    fun openFindReplace() {
        _findState.update { it.copy(open = true) }
        refreshFindMatches()
    }

    /** Loads the current slide's speaker notes and emits an [SlUiEvent.OpenNotes] event. */
    fun openNotes() {
        // The slide index is taken at call time, before the op waits for the lock.
        val idx = _uiState.value.cur
        op { s ->
            eventChannel.trySend(SlUiEvent.OpenNotes(idx, s.notes(idx)))
        }
    }

    /** Opens the text editor for the shape at the given position on the slide. */
    fun openTextEditAt(slideIdx: Int, x: Float, y: Float, inlineOnly: Boolean) {
        op { s ->
            val editable = s.editableShapesOn(slideIdx)
            val hit = s.shapeAt(slideIdx, x, y)
            // The hit shape is used only if it is editable; otherwise the first editable shape on
            // the slide is used, and a slide with none shows a message.
            val shapeId = if (hit in editable) hit else editable.firstOrNull()
            if (shapeId == null || shapeId !in editable) {
                eventChannel.trySend(SlUiEvent.ShowMessage(str(R.string.sl_info_no_text_there)))
                return@op
            }
            // inlineOnly is passed as the selectAll argument.
            openTextEditInner(s, slideIdx, shapeId, inlineOnly)
        }
    }

    /** Opens the text editor for the given shape on the given slide. */
    fun openTextEditFor(slideIdx: Int, shapeId: Int) = op { s ->
        openTextEditInner(s, slideIdx, shapeId)
    }

    /**
     * Opens a document from a content URI under opMutex. The epoch is bumped first so formatting
     * queued for the previous document never runs. Password exceptions from anywhere in the try
     * reach the catch blocks below and are turned into password prompts.
     */
    fun openUri(uri: Uri, password: String?, requireSaveAs: Boolean) {
        invalidateFormatOps()
        viewModelScope.launch {
            opMutex.withLock {
                try {
                    val raw = repository.readUri(uri)
                    val bytes = raw.first
                    val display = raw.second
                    toast(str(R.string.sl_opening, display), 1600)
                    val probe = OfficeCrypto.probe(bytes, display)
                    // OLE2 compound file signature (D0 CF 11 E0) on a file that is not encrypted OOXML
                    val oleOpen = probe.type != OfficeProtectionType.OOXML && bytes.size >= 4 &&
                        bytes[0] == 0xD0.toByte() && bytes[1] == 0xCF.toByte() &&
                        bytes[2] == 0x11.toByte() && bytes[3] == 0xE0.toByte()
                    // ODP sniffing runs only when the bytes are not an OLE2 compound file.
                    val odpOpen = if (!oleOpen) {
                        DocKind.sniff(ByteArrayInputStream(bytes), display) == DocKind.ODP
                    } else {
                        false
                    }
                    val opened = withContext(Dispatchers.Default) {
                        SlidesSession.open(getApplication(), bytes, display, password)
                    }
                    if (opened == null) {
                        toast(str(R.string.sl_open_fail, SlidesSession.lastError()), 6000)
                        return@launch
                    }
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    pendingPasswordFormat = ""
                    pendingPasswordRequireSaveAs = false
                    val fname = display
                    val sourceFormat = slidesSourceFormatForOpen(fname, oleOpen)
                    if (sourceFormat == SlidesSourceFormat.LEGACY_PPT) {
                        toast("Nguồn .ppt — lần lưu đầu sẽ tạo file .pptx mới.", 5000)
                    }
                    // With requireSaveAs, no permission is persisted and sourceUri stays null, so
                    // every save goes through Save As.
                    if (!requireSaveAs) {
                        repository.persistPermission(uri)
                    }
                    sourceUri = if (!requireSaveAs) {
                        uri.toString()
                    } else null
                    // Any source not sniffed as ODP, legacy .ppt included, is saved as pptx.
                    srcExt = if (!odpOpen) "pptx" else "odp"
                    this@SlidesViewModel.sourceFormat = sourceFormat
                    sourceSizeBytes = bytes.size.toLong()
                    sourcePasswordProtected = probe.passwordRequired
                    // The password is kept for output only for OOXML protection.
                    outputPassword = if (password == null || probe.type != OfficeProtectionType.OOXML) {
                        null
                    } else password
                    savedOutputPassword = outputPassword
                    protectionDirty = false
                    // Each open gets a new key, so autosaves of a previous open are not reused.
                    val docKey = newDocumentKey("slides")
                    val title = stripExt(fname)
                    adoptSession(opened, docKey, title)
                } catch (e: OfficeCryptoException.PasswordRequired) {
                    // Remembers the URI, format and saveAs flag so submitPassword can reopen the
                    // same file.
                    pendingPasswordUri = uri
                    pendingPasswordFormat = e.format
                    pendingPasswordRequireSaveAs = requireSaveAs
                    this@SlidesViewModel.eventChannel.trySend(
                        SlUiEvent.RequestPassword(e.format, false),
                    )
                } catch (e: OfficeCryptoException.WrongPassword) {
                    // Keeps the format from the earlier PasswordRequired, or "Office" if none was
                    // stored.
                    pendingPasswordUri = uri
                    pendingPasswordRequireSaveAs = requireSaveAs
                    val fmt = pendingPasswordFormat
                    val promptFormat = if (fmt.isBlank()) {
                        "Office"
                    } else fmt
                    this@SlidesViewModel.eventChannel.trySend(
                        SlUiEvent.RequestPassword(promptFormat, true),
                    )
                } catch (t: Throwable) {
                    // Other failures clear the pending URI; the other pending fields stay as they
                    // were.
                    pendingPasswordUri = null
                    val reason = t.message ?: "?"
                    toast(str(R.string.sl_open_fail, reason), 6000)
                }
            }
        }
    }

    fun previousFind() {
        moveFind(-1)
    }

    fun redo() {
        // Queued formatting is dropped before undo so it cannot act on restored shapes; the
        // selection is cleared because the shape may no longer exist.
        invalidateFormatOps()
        op { s ->
            _selection.value = null
            handleUndoResult(s.redo(), s)
            refreshNotesFlag(s, _uiState.value.cur)
        }
    }

    /**
     * Counts as an unsaved change only if the last saved state had a password.
     */
    fun removeDocumentPassword() {
        outputPassword = null
        protectionDirty = null != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    fun renderShape(
        si: Int,
        shi: Int,
        tx: Float,
        ty: Float,
        tw: Float,
        th: Float,
        zoomFactor: Float,
        bmp: Bitmap,
        onDone: Runnable,
    ) {
        // The session is read at call time and the render does not take opMutex. If there is no
        // session, nothing is drawn but onDone still runs.
        val s = session
        viewModelScope.launch {
            s?.renderShape(si, shi, zoomFactor, tx, ty, tw, th, bmp)
            onDone.run()
        }
    }

    /**
     * Same pattern as renderShape: no lock, and onDone runs even without a session.
     */
    fun renderThumb(si: Int, bmp: Bitmap, onDone: Runnable) {
        val s = session
        viewModelScope.launch {
            s?.renderThumb(si, bmp)
            onDone.run()
        }
    }

    /**
     * Same pattern as renderShape, for a region of a slide at the given zoom.
     */
    fun renderTile(
        si: Int,
        tx: Float,
        ty: Float,
        tw: Float,
        th: Float,
        zoomFactor: Float,
        bmp: Bitmap,
        onDone: Runnable,
    ) {
        val s = session
        viewModelScope.launch {
            s?.renderTile(si, zoomFactor, tx, ty, tw, th, bmp)
            onDone.run()
        }
    }

    fun reorderShape(forward: Boolean) {
        // The selection is captured before the op waits for the lock.
        val sel = needSel() ?: return
        op { s ->
            s.reorderShape(this@SlidesViewModel, sel, forward)
        }
    }

    fun replaceAllFind() {
        // Requires EDIT mode, and does nothing once the match limit was reached or the query or
        // results are empty.
        if (_uiState.value.mode != SlidesMode.EDIT) {
            toast(str(R.string.sl_find_edit_required))
            return
        }
        if (_findState.value.limitReached) return
        val query = _findState.value.query
        if (query.isEmpty() || findMatches.isEmpty()) return
        // Duplicate slide and shape pairs are removed, so each shape is handled once however many
        // matches it holds.
        val ranges = findMatches.map { it.slide to it.shapeId }.distinct()
        val find = _findState.value
        op { s -> replaceAllFind(s, ranges, query, find) }
    }

    fun replaceCurrentFind() {
        // Requires EDIT mode; the match and replacement are captured at call time.
        if (_uiState.value.mode != SlidesMode.EDIT) {
            toast(str(R.string.sl_find_edit_required))
            return
        }
        val m = findMatches.getOrNull(_findState.value.current) ?: return
        val replacement = _findState.value.replacement
        op { s -> replaceCurrentFind(s, m, replacement) }
    }

    fun requestHit(slideIdx: Int, nx: Float, ny: Float, onResult: (Int, FloatArray?, SlideShapeInfo?) -> Unit) {
        op { s -> requestHit(s, slideIdx, nx, ny, onResult) }
    }

    /** Overwrites the source in place when possible, otherwise asks for Save As. */
    fun saveCurrent(exitAfterSave: Boolean) {
        // The exit request is recorded before the branch, so it also stays set while Save As is
        // pending.
        if (exitAfterSave) exitAfterSaveRequested = true
        val overwriteUri = sourceUri
        val overwriteExt = saveExt()
        val currentSession = session
        // A lossy session is never written over its source.
        if (currentSession?.meta?.value?.lossy == true) {
            toast(str(R.string.sl_lossy_save_as), 6000)
            eventChannel.trySend(SlUiEvent.RequestSaveAs)
        } else if (!canOverwriteSlidesSource(overwriteUri, sourceFormat) || overwriteExt != srcExt) {
            eventChannel.trySend(SlUiEvent.RequestSaveAs)
        } else {
            autosaveJob?.cancel()
            viewModelScope.launch {
                opMutex.withLock {
                val s = session ?: return@withLock
                val bytes = runCatching {
                    val saved = exportBytes(s, overwriteExt)
                    if (saved.isEmpty()) error("empty")
                    repository.writeUri(Uri.parse(overwriteUri), saved)
                    saved
                }.getOrElse {
                    // A failed write falls back to Save As.
                    toast(str(R.string.sl_save_fail, it.message ?: "?"), 6000)
                    eventChannel.trySend(SlUiEvent.RequestSaveAs); return@withLock
                }
                // The saved generation is the session's own generation; the session is not
                // reopened here, unlike exportAs.
                saveFence.markSaved(s.generation.value)
                sourcePasswordProtected = outputPassword != null
                savedOutputPassword = outputPassword
                protectionDirty = false
                updateEditStatus()
                toast(str(R.string.sl_saved, titleName))
                repository.touchRecent(
                    overwriteUri,
                    titleName,
                    savedRecovery(bytes, overwriteExt),
                    overwriteExt,
                    false,
                    docKey,
                )
                repository.saveLastSession(docKey, titleName, false)
                eventChannel.trySend(SlUiEvent.SaveCompleted)
                if (exitAfterSaveRequested) {
                    exitAfterSaveRequested = false
                    eventChannel.trySend(SlUiEvent.ExitReady)
                }
                }
            }
        }
    }

    // A password can only be written to pptx, so protected documents switch to that format.
    fun saveExt(): String =
        if (outputPassword != null && srcExt != "pptx") "pptx" else srcExt

    /**
     * rect must hold at least five values: the first four are copied and the fifth is passed
     * separately. The epoch bump drops formatting queued for the old selection.
     */
    fun select(slide: Int, objIdx: Int, rect: FloatArray, info: SlideShapeInfo) {
        invalidateFormatOps()
        _selection.value = ShapeSel(slide, objIdx, floatArrayOf(rect[0], rect[1], rect[2], rect[3]), rect[4], info)
    }

    /**
     * Goes through textStyle with op code 64 and the alignment as its paragraph argument.
     */
    fun setAlign(align: Int) = textStyle(
        64,
        pAlign = align,
    )

    fun setCur(index: Int) {
        // Selecting the slide already shown does nothing, so queued formatting is kept.
        if (_uiState.value.cur == index) return
        invalidateFormatOps()
        _uiState.update { it.copy(cur = index) }
        // The notes flag is refreshed under op, after earlier edits finish.
        op { refreshNotesFlag(it, index) }
    }

    /**
     * Setting the password that was last saved clears protectionDirty.
     */
    fun setDocumentPassword(password: String) {
        outputPassword = password
        protectionDirty = password != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    /**
     * Updates the selected shape's font name in the UI at once, only if that shape is still
     * selected, then applies it through a plain op rather than a coalesced formatOp.
     */
    fun setFontName(font: String, sel: ShapeSel?) {
        sel ?: return toast(str(R.string.sl_need_text))
        if (!sel.info.hasText) return toast(str(R.string.sl_need_text))
        _selection.update {
            if (it?.slideIdx == sel.slideIdx && it.shapeId == sel.shapeId)
                it.copy(info = it.info.copy(font = font)) else it
        }
        op { s -> setFontName(s, sel, font) }
    }

    /**
     * Switching mode drops queued formatting, clears the selection and ends text editing.
     */
    fun setMode(mode: SlidesMode) {
        if (_uiState.value.mode == mode) return
        invalidateFormatOps()
        _selection.value = null
        _uiState.update { it.copy(mode = mode, textEditing = false) }
        if (mode == SlidesMode.EDIT) {
            toast(str(R.string.sl_edit_mode_toast), 2600)
        }
    }

    fun setNotes(slideIdx: Int, text: String) {
        op { s -> setNotes(s, slideIdx, text) }
    }

    fun setShapeFill(fill: Int?) {
        val sel = needSel() ?: return
        // Latest-wins key, so rapid colour picks apply only the most recent still queued.
        formatOp("shape-fill") { s -> setShapeFill(s, fill, sel) }
    }

    fun setShapeLine(line: Int?) {
        val sel = needSel() ?: return
        formatOp("shape-line") { s -> setShapeLine(s, line, sel) }
    }

    fun setSlideBg(fill: Int?) {
        // The slide is fixed at call time.
        val sl = _uiState.value.cur
        formatOp("slide-background") { s -> setSlideBg(s, fill, sl) }
    }

    /**
     * Returns the live array; single-slide edits change it in place, and structural edits replace
     * it.
     */
    fun slideRevs(): IntArray = slideRevs

    /**
     * Gathers document facts for smart actions under opMutex; null with no session.
     */
    suspend fun smartDocumentContext(): SmartDocumentContext? = opMutex.withLock {
        val session = session ?: return@withLock null
        val meta = session.refreshMeta()
        var hasNotes = false
        // slide text, each chunk labelled with its slide, capped at 65536 characters
        val text = buildString {
            for (chunk in session.searchChunks()) {
                if (length >= 65536) break
                if (chunk.isNotes && !chunk.text.isBlank()) hasNotes = true
                if (length > 0) append('\n')
                val label = "[Slide " + (chunk.slide + 1) + (if (chunk.isNotes) " notes" else "") + "] "
                append(label.take(65536 - length))
                if (length < 65536) {
                    append(chunk.text.take(65536 - length))
                }
            }
        }
        SmartDocumentContext(
            SmartDocumentFamily.SLIDES,
            titleName,
            recentExt(),
            sourceSizeBytes,
            slideCount = meta.count,
            tableCount = meta.tableCount,
            textSample = text,
            lossy = meta.lossy,
            hasNotes = hasNotes,
            hasPassword = hasDocumentPassword(),
            documentHasChanges = documentHasChanges(),
        )
    }

    /**
     * Always exports pptx straight from the session, without exportBytes, so no output password is
     * applied; null with no session.
     */
    suspend fun smartDocumentSnapshot(id: SmartActionId): SmartDocumentSnapshot? = opMutex.withLock {
        val session = session ?: return@withLock null
        val bytes = session.exportPptx()
        // Characters \ / : * ? " < > | become underscores, so "Q1/Plan" gives "Q1_Plan"; a blank
        // result becomes "presentation".
        val safeName = Regex("[\\\\/:*?\"<>|]").replace(titleName, "_").ifBlank { "presentation" }
        // The export runs under opMutex, but the file is written on the IO dispatcher, in the
        // cache folder the app's file provider shares.
        val file = withContext(Dispatchers.IO) { smartDocumentSnapshotFile(safeName, session, bytes) }
        SmartDocumentSnapshot(
            file.absolutePath,
            "$safeName.pptx",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            SmartDocumentFamily.SLIDES,
            "pptx",
        )
    }

    fun startShow() {
        // Needs at least one slide; starting a show clears the selection and closes the ribbon.
        if (_uiState.value.count > 0 && !_uiState.value.presenting) {
            _selection.value = null
            _uiState.update { it.copy(ribbonOpen = false, presenting = true) }
        }
    }

    fun stepLineWidth(dir: Int): Int {
        // Example: 6 with dir +1 stays 6. The width changes even with no selection, and only a
        // selected shape gets it applied.
        lineWpx = (lineWpx + dir).coerceIn(1, 6)
        _selection.value?.let { s ->
            // keep the shape's existing line color; black when it has none
            val col = s.info.lineArgb.takeIf { it != 0 } ?: 0xFF000000.toInt()
            op { session -> stepLineWidth(session, s, col) }
        }
        return lineWpx
    }

    fun stepSize(dir: Int) {
        val cur = _selection.value?.info?.sizePt?.takeIf { it > 0f } ?: 18f
        // Example: 10.6 pt rounds to 11, and dir +1 gives 12; the result is kept within 6..96.
        val next = (Math.round(cur) + dir).coerceIn(6, 96)
        textStyle(16, style0 = next.toFloat())
    }

    /**
     * A pending autosave takes precedence over a pending URI; with neither pending, nothing
     * happens.
     */
    fun submitPassword(password: String) {
        val pendingPasswordAutosavePath = pendingPasswordAutosavePath
        if (pendingPasswordAutosavePath != null) {
            openAutosave(pendingPasswordAutosavePath, pendingPasswordAutosaveName, password)
            return
        }
        val pendingPasswordUri = pendingPasswordUri
        if (pendingPasswordUri != null) {
            openUri(pendingPasswordUri, password, pendingPasswordRequireSaveAs)
        }
    }

    fun titleNow(): String = titleName

    fun toggleBold() = toggleTextStyle(1, 1, FontEditOps::setBold)

    /**
     * The key is flipped before textStyle runs; list mode 2 is sent when turning bullets on and 1
     * when turning them off.
     */
    fun toggleBullet() {
        val s = _selection.value
        if (s == null) {
            toast(str(R.string.sl_need_text))
            return
        }
        val key = "${s.slideIdx}:${s.shapeId}"
        val was = bulletOn.contains(key)
        if (!was) bulletOn.add(key) else bulletOn.remove(key)
        textStyle(128, listMode = if (was) 1 else 2)
    }

    fun toggleItalic() = toggleTextStyle(2, 2, FontEditOps::setItalic)

    fun toggleRibbon(open: Boolean?) {
        // A null argument flips the current ribbon state.
        val z = open ?: !_uiState.value.ribbonOpen
        _uiState.update { it.copy(ribbonOpen = z) }
    }

    fun toggleStrike() = toggleTextStyle(256, 8, FontEditOps::setStrike)

    fun toggleUnderline() = toggleTextStyle(4, 4, FontEditOps::setUnderline)

    /**
     * Same order as redo: drop queued formatting, clear the selection, then apply the result and
     * refresh notes.
     */
    fun undo() {
        invalidateFormatOps()
        op { session ->
            _selection.value = null
            handleUndoResult(session.undo(), session)
            refreshNotesFlag(session, _uiState.value.cur)
        }
    }

    fun updateFindReplace(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        val old = _findState.value
        // A change only to the replacement text keeps the position and does not search again.
        val changed = query != old.query || matchCase != old.matchCase || wholeWord != old.wholeWord
        _findState.value = old.copy(
            open = true,
            query = query,
            replacement = replacement,
            matchCase = matchCase,
            wholeWord = wholeWord,
            current = if (changed) -1 else old.current,
        )
        if (changed) refreshFindMatches()
    }

    private companion object {
        const val ES_TEXT_COLOR = 8

        /** One outline entry as a bullet line of the outline slide's body. */
        @JvmStatic
        fun outlineItemLabel(item: SmartOutlineItem): String = "\u2022 $item"
    }
}
