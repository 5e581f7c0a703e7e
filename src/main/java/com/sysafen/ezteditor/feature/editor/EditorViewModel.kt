/*
 * Holds one open EditorSession at a time and turns taps, IME input, toolbar commands and smart
 * actions into OpBatch edits, most of them run inside opMutex through op or formatOp. The loading
 * paths (openUri, openAutosave, openDemo, newDoc and the rebinding branch of exportAs) first set
 * the source, format and password fields and then hand the new session to adoptSession, which
 * closes the old one, resets the selection and starts the collectors. The model keeps its own
 * anchor and focus, pushes them to the engine with setSelection after an edit, and refreshOverlays
 * turns the engine's rects into the caret, selection, image and table flows. Dirty state compares
 * the session generation against saveFence, with protectionDirty added for password changes, and
 * drives saving, autosave and recents. A proofread review applies its accepted replacements as one
 * undoable preview batch, which is undone before each rebuild and when the review ends.
 */
package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocMeta
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.NativeBridge
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.PageSetup
import com.sysafen.ezteditor.core.engine.SelectionState
import com.sysafen.ezteditor.core.engine.WriterSearchChunk
import com.sysafen.ezteditor.core.engine.WriterSearchMatch
import com.sysafen.ezteditor.core.engine.ZoneHit
import com.sysafen.ezteditor.core.engine.newDocumentKey
import com.sysafen.ezteditor.feature.smartactions.LocalOutlineBuilder
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewIssue
import com.sysafen.ezteditor.feature.smartactions.SmartCopy
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewSession
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Owns the active document session and exposes editor state as flows.
 */
class EditorViewModel(app: Application) : AndroidViewModel(app) {

    internal val repository = DocumentRepository.from(app)

    /**
     * Serialises work on the session: edits, loads, saves, exports, layout, searches and proofread
     * previews take this lock, and op and formatOp run their blocks inside it. Kotlin's Mutex is
     * not reentrant, so code that already holds it must call the suspend helpers directly and not
     * go through op or another withLock.
     */
    internal val opMutex = Mutex()

    /** Records the session generation that was last written to the source. */
    private val saveFence = SavedGenerationFence()

    /**
     * The one queued autosave. scheduleAutosave cancels it before starting a new one, and saving,
     * exporting in the source extension, discarding and protection changes cancel it as well.
     */
    private var autosaveJob: Job? = null

    /**
     * Uri string that a plain Save overwrites. It is null for new, demo and restored-autosave
     * documents and for read-only opens, and in those cases saveCurrent sends RequestSaveAs.
     */
    internal var sourceUri: String? = null

    /**
     * Extension used by Save and by autosave file names. It is set to txt or docx from the source
     * format on open, to the autosave file's extension on restore, and by newDoc to a requested
     * odt, txt or hwpx after adoption.
     */
    private var srcExt: String = "docx"

    /** Optional output-only password. */
    private var outputPassword: String? = null

    /**
     * Output password in force at the last save or open. setDocumentPassword and
     * removeDocumentPassword compare against it to decide protectionDirty.
     */
    private var savedOutputPassword: String? = null

    /**
     * True while the chosen password differs from the saved one. documentHasChanges ORs it in, so
     * a password change with no text edit still counts as unsaved.
     */
    private var protectionDirty = false

    /**
     * Whether the loaded bytes needed a password. While this is true and neither outputPassword
     * nor savedOutputPassword is known, scheduleAutosave writes nothing.
     */
    private var sourcePasswordProtected = false

    /**
     * When set, saveCurrent goes to Save As instead of overwriting. exportAs clears it when it
     * rebinds to the newly written file.
     */
    private var srcReadOnly = false

    /** Original source format. */
    private var sourceFormat: EditorSourceFormat = EditorSourceFormat.UNSAVED

    /**
     * Latched by saveCurrent(exitAfterSave = true) and consumed by the next successful save or
     * rebinding export, which then sends ExitReady. A failed overwrite keeps it, so the Save As
     * that follows can still exit, while a failed export or cancelExitAfterSave drops it.
     */
    private var exitAfterSaveRequested = false

    /**
     * The open engine session, null before the first load and after onCleared. adoptSession
     * replaces it and closes the previous one through closeSession.
     */
    internal var session: EditorSession? = null

    /**
     * Caret placed in blank space that has no paragraph yet. The next typing or Enter calls
     * materializeBlankCaret to create the paragraphs, Backspace only moves the caret to the
     * target's base, and most other caret moves drop it.
     */
    var pendingBlankCaret: BlankCaretTarget? = null

    /**
     * Flat x, y, width, height quadruples of the highlighted text. It is emptied while an image or
     * a non-caret table scope is selected.
     */
    internal val _selectionRects = MutableStateFlow(FloatArray(0))

    /**
     * Table under the caret with its cell, row, column and table rects, rebuilt by
     * refreshOverlays. It is null outside tables and while an image is selected.
     */
    internal val _tableSel = MutableStateFlow<TableSel?>(null)

    /**
     * Scope carried across refreshOverlays so the rebuilt TableSel keeps the chosen highlight.
     * Taps, handle drags, word selection and leaving a table reset it to CARET.
     */
    private var tableSelectionScope: TableSelectionScope = TableSelectionScope.CARET

    /**
     * Non-null while a spelling review is open. Save, undo, redo and find refuse to run then, and
     * its loading, applying and exporting flags block new decisions.
     */
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    /**
     * Key for autosave files, recents and the last-session record. New, opened and demo documents
     * draw a fresh key, a restored autosave uses its file's base name, and exportAs keeps the
     * current key.
     */
    internal var docKey: String = newDocumentKey("doc")

    /**
     * One-shot UI events. Every send here uses trySend, so once the buffer is full an event is
     * dropped and the caller is never suspended.
     */
    internal val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    /**
     * Start of the IME composing span. While it is set, replaceComposing replaces from here to
     * focus. Commits, Enter, Backspace and other caret moves clear it.
     */
    internal var composingStart: DocPosition? = null

    /**
     * Selection ends kept on the Kotlin side; anchor may come after focus, so range work goes
     * through selRange. Edits push them to the engine with setSelection, and
     * syncSelectionFromNative copies them back after undo, redo and table edits.
     */
    internal var anchor: DocPosition = DocPosition()

    internal var focus: DocPosition = DocPosition()

    /**
     * Display density from the view. Reflow width and the proofread tap tolerance divide by it,
     * with a floor of 0.5.
     */
    private var displayDensity = 1f

    fun saveExt(): String {
        // A password-protected output is always written as docx.
        if (outputPassword != null && srcExt != "docx") return "docx"
        return srcExt
    }

    /**
     * Ignored while applying or exporting, or before geometries exist. The index is clamped, so 9
     * with four issues selects index 3, and the view is then asked to reveal that issue.
     */
    fun selectProofreadIssue(index: Int) {
        val review = _proofreadReview.value ?: return
        if (review.applying || review.exporting || review.geometries.isEmpty()) return
        val bounded = index.coerceIn(0, review.geometries.lastIndex)
        _proofreadReview.value = review.copy(activeIndex = bounded)
        revealProofreadIssue(bounded)
    }

    /** Save: write back to the source uri when possible, else Save As. */
    fun saveCurrent(exitAfterSave: Boolean = false) {
        // The proofread preview may have replaced text in the session, so nothing is saved while a
        // review is open.
        if (_proofreadReview.value != null) return
        if (exitAfterSave) exitAfterSaveRequested = true
        val uriStr = sourceUri
        val meta = session?.meta?.value
        val ext = saveExt()
        // A document whose import was lossy is not written back over its source; the user is sent
        // to Save As with a longer toast.
        if (meta != null && meta.lossy) {
            toast(str(R.string.ed_lossy_save_as), 6_000)
            eventChannel.trySend(UiEvent.RequestSaveAs)
            return
        }
        // Overwrite only when targeting the format this document came from;
        // anything else goes through Save As.
        if (!canOverwriteEditorSource(uriStr, sourceFormat) || srcReadOnly || ext != srcExt) {
            eventChannel.trySend(UiEvent.RequestSaveAs); return
        }
        // Any queued autosave is cancelled before the overwrite starts.
        autosaveJob?.cancel()
        viewModelScope.launch {
            // Export and write run under the lock, so no edit changes the session between
            // exporting the bytes and marking its generation saved.
            opMutex.withLock {
                val live = session ?: return@launch
                runCatching {
                    val bytes = exportBytes(live, ext)
                    // An empty export fails the save, so the source file is not overwritten with
                    // zero bytes.
                    check(bytes.isNotEmpty()) { "empty" }
                    repository.writeUri(Uri.parse(uriStr), bytes)
                    bytes
                }.onSuccess { bytes ->
                    saveFence.markSaved(live.generation.value.toInt())
                    sourcePasswordProtected = outputPassword != null
                    savedOutputPassword = outputPassword
                    protectionDirty = false
                    updateEditStatus()
                    // Replaces older autosaves with a snapshot of the saved bytes. The returned
                    // path, or null when storing failed, becomes the recent entry's recovery file.
                    val recovery = savedRecovery(bytes, ext)
                    val title = live.meta.value.title
                    toast(str(R.string.ed_saved, title))
                    repository.touchRecent(uriStr, live.meta.value.title, recovery, ext, false, docKey)
                    repository.saveLastSession(docKey, live.meta.value.title, false)
                    eventChannel.trySend(UiEvent.SaveCompleted)
                    if (exitAfterSaveRequested) {
                        exitAfterSaveRequested = false
                        eventChannel.trySend(UiEvent.ExitReady)
                    }
                }.onFailure {
                    toast(str(R.string.ed_save_fail, it.message ?: "?"), 6_000)
                    // After a failure the user is offered Save As, and exitAfterSaveRequested
                    // stays set so a successful Save As can still exit.
                    eventChannel.trySend(UiEvent.RequestSaveAs)
                }
            }
        }
    }

    // ---- selection model ---------------------------------------------------
    fun selectTableScope(scope: TableSelectionScope) {
        // Acts only while the caret is in a table. The scope is stored first so the next
        // refreshOverlays keeps the same highlight.
        val current = _tableSel.value ?: return
        tableSelectionScope = scope
        // Picks the rects that refreshOverlays already fetched for each scope; CARET shows none.
        val rects = when (scope) {
            TableSelectionScope.CARET -> FloatArray(0)
            TableSelectionScope.CELL -> current.cellRects
            TableSelectionScope.ROW -> current.rowRects
            TableSelectionScope.COLUMN -> current.columnRects
            TableSelectionScope.TABLE -> current.tableRects
        }
        _tableSel.value = current.copy(scope = scope, scopeRects = rects)
        if (scope != TableSelectionScope.CARET) {
            // Selection scope and text caret are separate: collapse the caret
            // onto the table position and hide the keyboard.
            pendingBlankCaret = null
            composingStart = null
            anchor = current.pos
            focus = current.pos
            _selectionRects.value = FloatArray(0)
            eventChannel.trySend(UiEvent.HideKeyboard)
            // The engine side of the table selection is updated later under the lock through the
            // session's selectTableScope.
            op { s -> s.selectTableScope(current, this) }
        }
    }

    fun setLineSpacing(multiple: Float) {
        // The range is captured when this is called, so the queued operation applies to the
        // selection as it was then. With only a caret, start and end are the same position.
        val (start, end) = selRange()
        formatOp("line-spacing") { s -> s.applyLineSpacing(start, end, multiple) }
    }

    fun setAlign(alignment: Int) {
        val (start, end) = selRange()
        formatOp("align") { s -> s.applyAlign(start, end, alignment) }
    }

    /** Set font name on the target or selection, and on the pending typing format. */
    internal fun setFontName(name: String, target: TextFormattingTarget? = null) {
        // An explicit target wins, then a real selection. With only a caret the name goes solely
        // to the pending typing format.
        val range = target?.let { Pair(it.start, it.end) }
            ?: if (hasRange()) selRange() else null
        // The pending format is updated even when a range exists, so text typed right after the
        // change also gets the font.
        updatePendingTyping { setFontName(name, it) }
        val (start, end) = range ?: return
        // Runs through op rather than formatOp, so no epoch check can skip it.
        op { s -> s.applyFontName(start, end, name) }
    }

    /**
     * The soft keyboard's bottom inset as the document view last saw it: the keyboard counts as
     * shown while it is above zero.
     */
    fun setKeyboardStartBottomInset(bottom: Int) {
        _uiState.update { it.copy(keyboardVisible = bottom > 0) }
    }

    fun setDisplayDensity(density: Float) {
        displayDensity = density
    }

    /**
     * Choosing the password that was saved leaves protectionDirty false; any other value marks the
     * document changed. Recovery data is then rebuilt: old autosaves are discarded and a fresh
     * autosave is scheduled.
     */
    fun setDocumentPassword(password: String) {
        outputPassword = password
        protectionDirty = password != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    // ---- header/footer/footnote edits ---------------------------------------
    fun setHeaderText(text: String) = op { s -> s.applyHeaderText(text, this) }

    fun setFooterText(text: String) = op { s -> s.applyFooterText(text, this) }

    fun setFootnoteText(ordinal: Int, text: String) =
        op { s -> s.applyFootnoteText(ordinal, text, this) }

    /**
     * Collectors started for the current session. closeSession cancels and clears them, so an old
     * session's flows stop feeding this model.
     */
    private val pipeJobs = ArrayList<Job>()

    /**
     * Delayed breakUndoGroup after a commit. Each new commit restarts it, so a quick burst of
     * typing is not split into many undo steps.
     */
    private var breakUndoJob: Job? = null

    /**
     * Background loop that composes more layout while it is partial; startComposeLoop does not
     * start a second one while this is active.
     */
    private var composeJob: Job? = null

    internal var metaJob: Job? = null

    /** Active find-in-document search job, cancelled when find/replace closes. */
    private var findJob: Job? = null

    // Continuous compose-up-to-request: the larger boundary only ever grows.
    private var composeUpToReq = 0f

    /**
     * Debounced reflow relayout after a width change; a newer width cancels the older run.
     */
    private var viewportRelayoutJob: Job? = null

    /**
     * Page geometry for the open document. Page lookups by y, image fitting and scroll paging read
     * it.
     */
    internal val _layoutInfo = MutableStateFlow(LayoutInfo.EMPTY)

    /** Caret rectangle; empty when none is shown. */
    internal val _caretRect = MutableStateFlow(FloatArray(0))

    /**
     * While this is non-null, caret and selection overlays stay empty and refreshOverlays tracks
     * only the image frame.
     */
    internal val _imageSel = MutableStateFlow<ImageSel?>(null)

    /**
     * Shows the requested state at once with loading set, rebuilds the preview for it under the
     * lock, and publishes the geometry. When the rebuild fails, it rebuilds the previous state
     * instead, so the document and the decisions on screen agree again, and shows the error.
     */
    private fun applyProofreadPreview(
        previous: ProofreadReviewState,
        requested: ProofreadReviewState,
        revealIndex: Int?
    ) {
        _proofreadReview.value = requested.copy(loading = true)
        viewModelScope.launch {
            try {
                val geometries = opMutex.withLock {
                    val current = session ?: throw IllegalStateException("The document is no longer open.")
                    rebuildProofreadPreview(current, requested)
                }
                // The result is dropped if the review was closed, or replaced by another review
                // session, while the rebuild ran.
                if (_proofreadReview.value?.review == requested.review) {
                    _proofreadReview.value = requested.copy(geometries = geometries, loading = false)
                    if (revealIndex != null) {
                        revealProofreadIssue(revealIndex)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of being reported as a
                // failed preview.
                throw e
            } catch (e: Throwable) {
                // Rebuild the previous state's geometry so the preview stays consistent.
                val restored = runCatching {
                    opMutex.withLock {
                        val current = session ?: throw IllegalStateException("The document is no longer open.")
                        rebuildProofreadPreview(current, previous)
                    }
                }.getOrNull()
                if (_proofreadReview.value?.review == requested.review) {
                    _proofreadReview.value = previous.copy(
                        geometries = restored ?: previous.geometries,
                        loading = false
                    )
                }
                toast(e.message ?: str(R.string.ed_proofread_load_failed), 5200)
            }
        }
    }

    // Start index of each (x, y, width, height) rect in a flat array.
    private fun asRectOffsets(fs: FloatArray): IntProgression = (0 until fs.size) step 4

    /**
     * Path of this document's autosave in the current extension, or null when none exists on disk.
     */
    private fun autosavePathOrNull(): String? =
        repository.autosaveFile(docKey, srcExt).takeIf { it.exists() }?.absolutePath

    /**
     * Order matters here. The format epoch is bumped first, so queued formats skip the old
     * session. The jobs tied to the session are cancelled next, and only then is the engine
     * session closed and the field cleared.
     */
    private fun closeSession() {
        // Invalidate pending format operations before tearing down the session.
        invalidateFormatOps()
        pipeJobs.forEach { it.cancel() }
        pipeJobs.clear()
        autosaveJob?.cancel()
        breakUndoJob?.cancel()
        metaJob?.cancel()
        findJob?.cancel()
        composeJob?.cancel(); composeJob = null
        viewportRelayoutJob?.cancel(); viewportRelayoutJob = null
        // Reset so the next document's first compose request is not ignored as already covered.
        composeUpToReq = 0f
        session?.close()
        session = null
    }

    /**
     * Makes [newSession] the open document under [key]: closes the previous session, clears the
     * selection and overlays, starts the new session's layout, selection, generation and meta
     * collectors, lays it out and records it as the last and a recent document. [fresh] marks a
     * new blank document, whose load asks for the keyboard at once.
     */
    private suspend fun adoptSession(
        newSession: EditorSession,
        key: String,
        mode: EditorMode = EditorMode.READ,
        fresh: Boolean = false,
    ) {
        closeSession()
        session = newSession
        docKey = key
        // The fence starts from the new session's generation and is told whether a source uri
        // exists.
        saveFence.reset(newSession.generation.value, sourceUri != null)
        anchor = DocPosition(); focus = DocPosition(); composingStart = null
        pendingBlankCaret = null
        tableSelectionScope = TableSelectionScope.CARET
        _imageSel.value = null; _tableSel.value = null
        _caretRect.value = FloatArray(0); _selectionRects.value = FloatArray(0)
        // A new base keeps render generations distinct from the previous document's.
        val renderBase = nextDocumentRenderBase(_generation.value)
        // Kept in pipeJobs so the next closeSession cancels all four collectors together.
        pipeJobs += viewModelScope.launch { collectLayoutInfo(newSession) }
        pipeJobs += viewModelScope.launch { collectSelectionState(newSession) }
        pipeJobs += viewModelScope.launch { collectGeneration(newSession, renderBase) }
        pipeJobs += viewModelScope.launch { collectMeta(newSession) }
        _uiState.update { it.copy(mode = mode, loading = false, hasSelection = false) }
        // The refreshed title feeds the last-session and recent records written below.
        val meta = newSession.refreshMeta()
        // A failure listing the document's fonts leaves the list empty instead of aborting
        // adoption.
        _documentFonts.value = runCatching { newSession.documentFontNames() }.getOrDefault(emptyList())
        // Layout runs before refreshOverlays, which reads caret and selection rects from the
        // session.
        relayoutCurrent(newSession)
        refreshOverlays(newSession)
        updateEditStatus()
        eventChannel.trySend(UiEvent.DocumentLoaded(fresh))
        // Only an autosave without a user file counts as a draft to resume.
        val hasAutosave = sourceUri == null && autosavePathOrNull() != null
        repository.saveLastSession(docKey, meta.title, hasAutosave)
        repository.touchRecent(sourceUri, meta.title, autosavePathOrNull(), srcExt, hasAutosave, docKey)
    }

    /**
     * Turns a dragged or resized rect in document space into an image geometry edit. It picks the
     * page, fits the rect into that page, sends the position relative to the page's origin, and
     * reselects the image where the engine reports it. It returns without changes when the target
     * area differs from the image's or the engine applied nothing.
     */
    private suspend fun commitImageGeometry(
        session: EditorSession,
        sel: ImageSel,
        rect: FloatArray,
        moved: Boolean
    ) {
        val info = _layoutInfo.value
        // The page is the one under the image's vertical centre: a top of 900 with a height of 200
        // tests y = 1000. A move uses the new rect's centre instead.
        var page = info.pageIndexAt(sel.rect[1] + sel.rect[3] * 0.5f)
        if (moved) {
            page = info.pageIndexAt(rect[1] + rect[3] * 0.5f)
        }
        val fitted = fitImageRectToPage(rect, page)
        // A moved image is re-anchored at the position under its new centre.
        val target = if (!moved) {
            sel.pos
        } else {
            session.hitTest(fitted[0] + fitted[2] * 0.5f, fitted[1] + fitted[3] * 0.5f)
        }
        // A move whose new centre hits a different area than the image's own is ignored.
        if (target.area != sel.pos.area) return
        val batch = OpBatch()
        batch.setImageGeometry(
            sel.pos, target,
            fitted[0] - info.pageX(page), fitted[1] - info.pageTop(page),
            fitted[2], fitted[3]
        )
        val applied = session.apply(batch)
        // An empty result or a first status of 0 means nothing changed, so selection and overlays
        // are left as they were.
        if (applied.isEmpty() || applied[0] == 0) return
        val (newAnchor, newFocus) = session.selectionRange()
        anchor = newAnchor
        focus = newFocus
        composingStart = null
        val width = fitted[2]
        _imageSel.value = sel.copy(
            pos = newAnchor,
            rect = fitted,
            aspect = if (width > 1f) fitted[3] / width else sel.aspect
        )
        _caretRect.value = FloatArray(0)
        _selectionRects.value = FloatArray(0)
    }

    internal fun comparePos(p: DocPosition, q: DocPosition): Int = compareDocPositions(p, q)

    /**
     * Pending format operations per key, drained by formatOp and cleared by invalidateFormatOps.
     */
    private val formatOps = OperationCoalescer<EditorFormatOp>()

    /**
     * Bumped by invalidateFormatOps. An operation queued under an older epoch is skipped when its
     * turn comes, so a tap, mode change or document switch cancels formatting that is still
     * waiting for the lock.
     */
    private var formatEpoch: Int = 0

    /** Records a decision for the active proofread issue and moves on to the next pending one. */
    private fun decideProofreadIssue(decision: ProofreadDecision) {
        val review = _proofreadReview.value ?: return
        if (review.loading || review.applying || review.exporting) return
        val issue = review.activeIssue ?: return
        // Accepting needs replacement text; an issue whose current replacement is blank is refused
        // with a toast.
        if (decision == ProofreadDecision.ACCEPTED && review.replacement(issue).isBlank()) {
            toast(str(R.string.ed_proofread_no_suggestion))
            return
        }
        val decided = review.copy(decisions = review.decisions + (issue.id to decision))
        // nextPendingIndex searches forward from the current issue and wraps. When nothing is
        // pending the active index stays and no issue is revealed.
        val nextIndex = nextPendingIndex(decided, review.activeIndex)
        applyProofreadPreview(review, decided.copy(activeIndex = nextIndex ?: review.activeIndex), nextIndex)
    }

    /** Runs a table edit at the selected table's position, then resyncs selection and overlays. */
    private fun editCurrentTable(build: (OpBatch, DocPosition) -> Unit) {
        // The table selection is read now; the edit runs later under the lock at that captured
        // position.
        val sel = _tableSel.value ?: return
        pendingBlankCaret = null
        op { session ->
            val b = OpBatch(); build(b, sel.pos)
            val res = session.apply(b)
            // A fourth status value of 3 means the table refused the edit.
            val refused = res.size >= 4 && res[3] == 3
            if (refused) {
                toast(str(R.string.ed_table_complex_rejected), 4200)
                return@op
            }
            // res[0] == 0: nothing was changed, so skip the resync.
            if (res.isEmpty() || res[0] == 0) return@op
            syncSelectionFromNative(session)
            refreshOverlays(session)
            // Closing the undo group after the table edit makes it its own undo step.
            session.breakUndoGroup()
        }
    }

    /** Exports the document in the given format; docx output is wrapped with the output password when one is set. */
    internal suspend fun exportBytes(session: EditorSession, format: String): ByteArray {
        // Any format other than the five named here is exported as docx.
        val raw = when (format) {
            "docx" -> session.exportDocx()
            "odt" -> session.exportOdt()
            "txt" -> session.exportTxt()
            "hwpx" -> session.exportHwpx()
            "pdf" -> session.exportPdf()
            else -> session.exportDocx()
        }
        val pw = outputPassword
        if (format == "docx" && pw != null) {
            // Only docx output is wrapped with the password, and the wrapping runs on
            // Dispatchers.Default.
            return withContext(Dispatchers.Default) { exportOoxmlBytes(raw, pw) }
        }
        return raw
    }

    // Scales a [left, top, width, height] rect down to fit the page and clamps it inside the page.
    private fun fitImageRectToPage(rect: FloatArray, page: Int): FloatArray {
        val info = _layoutInfo.value
        val pageX = info.pageX(page)
        val pageTop = info.pageTop(page)
        // The minimums of 24 and 16 keep the sizes from reaching zero, so the scale below never
        // divides by zero.
        val pageWidth = info.pageWidth(page).coerceAtLeast(24f)
        val pageHeight = info.pageHeight(page).coerceAtLeast(16f)
        val width = rect[2].coerceAtLeast(24f)
        val height = rect[3].coerceAtLeast(16f)
        // Worked example: a 600 by 800 page and a 1200 by 400 rect give scale min(1, 0.5, 2) =
        // 0.5, so the rect becomes 600 by 200. A rect that already fits keeps scale 1.
        val scale = minOf(1f, pageWidth / width, pageHeight / height)
        val fittedWidth = (width * scale).coerceAtLeast(minOf(24f, pageWidth))
        val fittedHeight = (height * scale).coerceAtLeast(minOf(16f, pageHeight))
        // Left is kept between the page's left edge and the last x where the fitted width still
        // fits; when the image is as wide as the page, that range shrinks to the left edge. Top is
        // handled the same way.
        return floatArrayOf(
            rect[0].coerceIn(pageX, pageX + (pageWidth - fittedWidth).coerceAtLeast(0f)),
            rect[1].coerceIn(pageTop, pageTop + (pageHeight - fittedHeight).coerceAtLeast(0f)),
            fittedWidth,
            fittedHeight,
        )
    }

    // Without an explicit scope the selection's scope is used, with a bare caret treated as its cell.
    private fun formatCurrentTable(property: Int, value: Int, scope: TableSelectionScope? = null) {
        val sel = _tableSel.value ?: return
        val target = scope ?: sel.scope.let { if (it == TableSelectionScope.CARET) TableSelectionScope.CELL else it }
        editCurrentTable { batch, pos -> batch.formatTable(pos, target.nativeScope, property, value) }
    }

    /**
     * Queues a formatting operation under [key] and drains that key's queue under [opMutex].
     * Operations queued in an older format epoch are skipped.
     */
    private fun formatOp(key: String, toggle: Boolean = false, block: suspend (EditorSession) -> Unit) {
        // When the offer returns false no new loop is launched, and the loop already running for
        // this key is left to take the new operation.
        val op = EditorFormatOp(formatEpoch, block)
        if (if (toggle) !formatOps.offerToggle(key, op) else !formatOps.offerLatest(key, op)) return
        viewModelScope.launch {
            try {
                // Keeps taking and running operations for this key until finishIfIdle reports the
                // queue empty.
                do {
                    val next = formatOps.take(key)
                    if (next != null) {
                        try {
                            opMutex.withLock {
                                // Epoch and session are checked inside the lock, because either
                                // may have changed while waiting for it.
                                if (next.epoch == formatEpoch) {
                                    val current = session
                                    if (current != null) next.block(current)
                                }
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            // A failing operation shows a toast, and the loop goes on with the
                            // next one.
                            toast(e.message ?: "Formatting failed", 5000)
                        }
                    }
                } while (!formatOps.finishIfIdle(key))
            } catch (e: Throwable) {
                formatOps.release(key)
                throw e
            }
        }
    }

    internal val _uiState = MutableStateFlow(EditorUiState())

    /**
     * Formatting state the toolbars show: the engine's state with any pending typing format laid
     * over it.
     */
    private val _selState = MutableStateFlow(SelectionState())

    internal val _findState = MutableStateFlow(FindReplaceState())

    /**
     * Last state reported by the engine, without pending overrides. It is copied back into
     * _selState when pending formats are dropped.
     */
    private var nativeSelectionState: SelectionState = SelectionState()

    /**
     * Matches of the last completed search. Navigation and replace index into it, and it changes
     * only when a search finishes for the current query or the query is cleared.
     */
    private var findMatches: List<WriterSearchMatch> = emptyList()

    /**
     * Format chosen with no selection. replaceComposing applies it to the next typed text, and
     * invalidateFormatOps drops it.
     */
    private var pendingTypingFormat: PendingTypingFormat? = null

    /**
     * Called before anything that moves the caret or swaps the document, so queued formats and the
     * typing format do not land somewhere new.
     */
    private fun invalidateFormatOps(): Unit {
        formatEpoch++
        formatOps.clearPending()
        pendingTypingFormat = null
        _selState.value = nativeSelectionState
    }

    private fun moveFind(direction: Int): Unit {
        val total = findMatches.size
        if (total == 0) return
        // Wraps around: with 5 matches, current 4 and +1 gives (5 + 4 + 1) % 5 = 0. Adding total
        // keeps a step back from 0 positive, and a current of -1 counts as 0.
        val next = (total + _findState.value.current.coerceAtLeast(0) + direction) % total
        _findState.update {
            it.copy(current = next, preview = findMatches[next].preview)
        }
        selectFindMatch(next)
    }

    private fun moveProofreadIssue(direction: Int): Unit {
        val review = _proofreadReview.value ?: return
        val size = review.geometries.size
        if (size == 0) return
        // Adding size keeps the result positive: active 0 with -1 and four issues gives (0 - 1 +
        // 4) % 4 = 3.
        selectProofreadIssue((review.activeIndex + direction + size) % size)
    }

    /**
     * Checks every other issue once in forward order with wrap-around, and finally the active
     * issue itself at offset size. It returns null when no issue is pending.
     */
    private fun nextPendingIndex(review: ProofreadReviewState, activeIndex: Int): Int? {
        if (review.geometries.isEmpty()) return null
        for (offset in 1..review.geometries.size) {
            val index = (activeIndex + offset) % review.geometries.size
            if (review.decision(review.geometries[index].issue.id) == ProofreadDecision.PENDING) return index
        }
        return null
    }

    private fun hasRange(): Boolean = comparePos(anchor, focus) != 0

    /** Joins the paragraph at [at] with the previous one and puts the caret at the join point. */
    private suspend fun mergeBack(s: EditorSession, at: DocPosition): Unit {
        // With inner 1 or more the previous inner paragraph is the target, with inner 0 nothing
        // merges, and with a negative inner the previous top-level block is used if there is one.
        // At the very first block nothing happens.
        val prev: DocPosition = when {
            at.inner > 0 -> at.copy(inner = at.inner - 1, off = 0)
            at.inner == 0 -> return
            at.top > 0 -> at.copy(top = at.top - 1, off = 0)
            else -> return
        }
        // The caret is moved into the previous paragraph first, so textAround can read that
        // paragraph's text.
        s.setSelection(prev, prev)
        val around = s.textAround(0, 1048576)
        // With the caret at offset 0, index 2 (the text after the caret, up to 1048576) is the
        // whole previous paragraph. Its UTF-8 size becomes the join offset: "héllo" is 6 bytes, so
        // the caret lands at off 6.
        val prevLen = if (around.size >= 3) around[2].toByteArray(Charsets.UTF_8).size else 0
        val batch = OpBatch()
        batch.mergeWithPrevious(at)
        s.apply(batch)
        anchor = prev.copy(off = prevLen)
        focus = anchor
        s.setSelection(anchor, anchor)
        refreshOverlays(s)
    }

    /** Image rects are packed as 4 floats each; returns the offset of the rect on the page nearest [page]. */
    private fun imageRectOffsetForPage(imageRects: FloatArray, page: Int): Int {
        // With fewer than two rects, or a negative page, offset 0 is returned.
        if (imageRects.size < 8 || page < 0) return 0
        val layout = _layoutInfo.value
        val images = imageRects.size / 4
        var best = 0
        var bestDistance = Int.MAX_VALUE
        for (index in 0 until images) {
            val baseOffset = index * 4
            // Each rect's page comes from its top y. Only a strictly smaller distance replaces the
            // best, so ties keep the earlier rect.
            val imagePage = layout.pageIndexAt(imageRects[baseOffset + 1])
            val distance = if (imagePage >= page) imagePage - page else page - imagePage
            if (distance < bestDistance) {
                best = baseOffset
                bestDistance = distance
            }
        }
        return best
    }

    /**
     * The engine's state arrives here. A pending typing format, if any, is laid over it, so
     * toolbar toggles stay as the user set them until they are used or invalidated.
     */
    internal fun onSelState(v: SelectionState): Unit {
        nativeSelectionState = v
        _selState.value = pendingTypingFormat?.reflect(v) ?: v
        _uiState.update {
            it.copy(canUndo = v.canUndo, canRedo = v.canRedo)
        }
        updateEditStatus()
    }

    /**
     * Launches block under the lock with the current session. Without a session nothing runs, and
     * any failure other than cancellation becomes a toast. It returns at once, so callers cannot
     * wait for the edit.
     */
    private fun op(p: suspend (EditorSession) -> Unit): Unit {
        viewModelScope.launch {
            try {
                opMutex.withLock {
                    val s = session ?: return@launch
                    p(s)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                toast(t.message ?: "Document operation failed", 5000)
            }
        }
    }

    /** Inserts the paragraph breaks a pending blank-caret target needs and moves the caret there. */
    private suspend fun materializeBlankCaret(s: EditorSession): Unit {
        val target = pendingBlankCaret ?: return
        val batch = OpBatch()
        // Lists the base plus one position per break, each the start of the next paragraph (inner
        // + 1 inside inner blocks, top + 1 otherwise). Example: 2 breaks from top 4 give top 4, 5
        // and 6; splits happen at top 4 and 5, and the caret goes to top 6, off 0.
        val splitAt = buildList(target.paragraphBreaks + 1) {
            var cursor = target.base
            add(cursor)
            repeat(target.paragraphBreaks) {
                cursor = if (cursor.inner >= 0) {
                    cursor.copy(inner = cursor.inner + 1, off = 0)
                } else {
                    cursor.copy(top = cursor.top + 1, off = 0)
                }
                add(cursor)
            }
        }
        for (position in splitAt.take(target.paragraphBreaks)) batch.splitParagraph(position)
        val insertion = splitAt.last()
        // The splits are applied before the caller's own edit, so the paragraphs exist when the
        // caret moves into them.
        s.apply(batch)
        pendingBlankCaret = null
        anchor = insertion
        focus = insertion
        composingStart = null
        s.setSelection(insertion, insertion)
    }

    /**
     * Byte size of the loaded file, reported in the smart-action context.
     */
    private var sourceSizeBytes: Long = 0L

    /**
     * Where submitPassword retries after a password prompt: this uri or the autosave path below.
     * submitPassword checks the autosave path first.
     */
    private var pendingPasswordUri: Uri? = null

    private var pendingPasswordAutosavePath: String? = null

    private var pendingPasswordAutosaveName: String = ""

    /**
     * Format named by the last PasswordRequired, reused for the wrong-password prompt; a blank
     * value is shown as "Office".
     */
    private var pendingPasswordFormat: String = ""

    // Opens an autosaved document: reads it, probes and applies its password, and reports errors.
    private fun openAutosave(path: String, name: String, password: String?) {
        viewModelScope.launch {
            opMutex.withLock {
                _uiState.update { it.copy(loading = true) }
                try {
                    val bytes = repository.readAutosave(path)
                    if (bytes == null) {
                        toast(str(R.string.ed_open_fail, path), 6000)
                        return@launch
                    }
                    // A path without an extension is opened as docx.
                    val ext = File(path).extension.ifEmpty { "docx" }
                    // The probe result decides sourcePasswordProtected and whether the given
                    // password is kept for output.
                    val secretKind = OfficeCrypto.probe(bytes, "$name.$ext")
                    val session =
                        withContext(Dispatchers.Default) {
                            openAutosaveSession(bytes, name, ext, password)
                        }
                    if (session == null) {
                        toast(str(R.string.ed_open_fail, EditorSession.lastError()), 6000)
                        return@launch
                    }
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    pendingPasswordFormat = ""
                    sourceUri = null
                    sourceFormat = EditorSourceFormat.UNSAVED
                    sourceSizeBytes = bytes.size.toLong()
                    sourcePasswordProtected = secretKind.passwordRequired
                    // The password is kept only for OOXML-protected files.
                    outputPassword = password?.takeIf { secretKind.type == OfficeProtectionType.OOXML }
                    savedOutputPassword = outputPassword
                    protectionDirty = false
                    srcExt = ext
                    // The key is the autosave file's base name, so later autosaves and recents
                    // reuse the same entry.
                    adoptSession(session, File(path).name.substringBeforeLast('.'))
                    // Marked unsaved after adoption, so a restored draft counts as changed until
                    // it is saved somewhere.
                    saveFence.markUnsaved()
                    updateEditStatus()
                } catch (required: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = name
                    pendingPasswordFormat = required.format
                    eventChannel.trySend(UiEvent.RequestPassword(required.format, false))
                } catch (wrong: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = name
                    // pendingPasswordFormat is left as it was, so the retry prompt keeps the
                    // format of the first request.
                    eventChannel.trySend(UiEvent.RequestPassword(pendingPasswordFormat.ifBlank { "Office" }, true))
                } catch (error: Throwable) {
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    toast(str(R.string.ed_open_fail, error.message ?: "?"), 6000)
                } finally {
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    /**
     * Runs before undo and redo. It drops queued formats, the blank caret, the table selection,
     * the composing span and the pending undo break, none of which would match the restored
     * document.
     */
    private fun prepareHistoryNavigation() {
        invalidateFormatOps()
        pendingBlankCaret = null
        _tableSel.value = null
        breakUndoJob?.cancel()
        composingStart = null
    }

    /**
     * Measures each issue's rects, shifting its range by the length changes of the
     * replacements that come earlier in the same block.
     */
    private suspend fun proofreadGeometries(live: EditorSession, state: ProofreadReviewState, replacements: Map<String, String>): List<ProofreadIssueGeometry> {
        val ranges =
            state.review.issues.map { issue ->
                val delta =
                    state.review.issues.sumOf { other ->
                        val replacement = replacements[other.id] ?: return@sumOf 0
                        // Only accepted replacements in the same block that end at or before this
                        // issue's start shift it.
                        if (other.id == issue.id || !sameProofreadBlock(other.start, issue.start) || other.end.off > issue.start.off) return@sumOf 0
                        // The shift is counted in UTF-8 bytes. Replacing a 3-byte span with 5
                        // bytes moves later starts by +2.
                        utf8Length(replacement) - (other.end.off - other.start.off)
                    }
                val start = issue.start.copy(off = issue.start.off + delta)
                // An accepted issue now covers its replacement, so its end is the shifted start
                // plus the replacement's UTF-8 length. Other issues keep their shifted end.
                val end =
                    replacements[issue.id]?.let { replacement ->
                        start.copy(off = start.off + utf8Length(replacement))
                    } ?: issue.end.copy(off = issue.end.off + delta)
                Pair(start, end)
            }
        // An issue without rects gets an empty array, so tapping and revealing skip it.
        val rects = live.rangeRects(ranges)
        return state.review.issues.mapIndexed { index, issue ->
            ProofreadIssueGeometry(issue, rects.getOrElse(index) { FloatArray(0) })
        }
    }

    /** Reads footnote [index] by selecting into it, then restores the previous selection. */
    private suspend fun readFootnoteText(live: EditorSession, index: Int): String {
        val position = DocPosition(3, index, 0, off = 0)
        live.setSelection(position, position)
        // Reads up to 64 * 1024 after the footnote's start; index 2 of textAround is the text
        // after the caret.
        val parts = live.textAround(0, 64 * 1024)
        val text = if (parts.size >= 3) parts[2] else ""
        // The model's anchor and focus are pushed back to the engine, so the caret does not stay
        // inside the footnote.
        live.setSelection(anchor, focus)
        refreshOverlays(live)
        return text
    }

    private fun openDemo() {
        viewModelScope.launch { opMutex.withLock {
            val demo = try {
                withContext(Dispatchers.Default) { openDemoSession() }
            } catch (error: IllegalStateException) {
                // The engine made no document: say why and keep the open one.
                toast(str(R.string.ed_open_fail, error.message ?: "?"), 6000)
                return@launch
            }
            // A failure to set the demo title is ignored.
            runCatching { demo.apply(OpBatch().apply { setTitle(str(R.string.ed_demo_title)) }) }
            // The demo is treated as a new unsaved document: no source, no size and no password.
            sourceUri = null; sourceFormat = EditorSourceFormat.UNSAVED; sourceSizeBytes = 0; sourcePasswordProtected = false
            outputPassword = null; savedOutputPassword = null; protectionDirty = false
            adoptSession(demo, newDocumentKey("doc"))
        } }
    }

    /** Doc-space rectangle that the next paint must rebuild. */
    @Volatile var dirtyRange: FloatArray? = null
        internal set

    /**
     * Set just before a proofread preview is applied or undone, so the next render generation
     * repaints in full.
     */
    @Volatile
    internal var forceFullDirtyNextGeneration = false

    /**
     * True while the session holds an applied preview batch that one undo would remove.
     */
    private var proofreadPreviewApplied = false

    /**
     * True once any preview edit or undo has touched the document during this review, even if it
     * was rolled back later. restoreProofreadSourceState only rewrites save state when this is
     * set.
     */
    private var proofreadPreviewEverMutated = false

    /** Issue id to replacement text of every issue the review has accepted. */
    private fun acceptedProofreadReplacements(state: ProofreadReviewState): Map<String, String> =
        state.review.issues
            .filter { state.decision(it.id) == ProofreadDecision.ACCEPTED }
            .associateBy({ it.id }, { state.replacement(it) })

    /**
     * Undoes the current preview and applies every accepted replacement again as one batch, so the
     * preview stays a single undo step. It returns fresh issue geometry.
     */
    private suspend fun rebuildProofreadPreview(
        s: EditorSession,
        state: ProofreadReviewState,
    ): List<ProofreadIssueGeometry> {
        rollbackProofreadPreview(s)
        val replacements = acceptedProofreadReplacements(state)
        if (replacements.isNotEmpty()) {
            // Closing the undo group first keeps the preview batch apart from earlier edits, so
            // rollback's single undo removes only the preview.
            s.breakUndoGroup()
            val batch = OpBatch()
            // Replacing from the last issue backwards keeps the offsets of earlier issues valid
            // while later text changes length.
            state.review.issues
                .asSequence()
                .filter { matchesProofreadIssue(replacements, it) }
                .toList()
                // Apply from the last issue to the first.
                .sortedWith { a, b -> compareDocPositions(b.start, a.start) }
                .forEach { issue ->
                    batch.replaceText(issue.start, issue.end, replacements.getValue(issue.id))
                }
            forceFullDirtyNextGeneration = true
            val result = s.apply(batch)
            val applied = result.isNotEmpty() && result[0] != 0
            // A nonzero fourth status value marks a rejected operation; it fails the preview even
            // when the batch reports applied.
            val rejectedOp = result.getOrNull(3)?.takeIf { it != 0 }
            if (applied && rejectedOp == null) {
                proofreadPreviewApplied = true
                proofreadPreviewEverMutated = true
            } else {
                // A batch that applied but had a rejection is undone, returning the document to
                // its state before the preview.
                if (applied) {
                    forceFullDirtyNextGeneration = true
                    s.undo()
                    proofreadPreviewEverMutated = true
                }
                throw IllegalStateException(
                    EditorSession.lastError().ifBlank {
                        buildString {
                            append("Cannot apply this spelling preview")
                            rejectedOp?.let {
                                append(" (code ")
                                append(it)
                                append(")")
                            }
                            append(".")
                        }
                    },
                )
            }
        }
        dirtyRange = null
        relayoutCurrent(s)
        return proofreadGeometries(s, state, replacements)
    }

    /**
     * Waits 120 ms, reads chunks under the lock, matches them on Dispatchers.Default, and keeps
     * the result only if the panel is still open with the same query, case and whole-word options.
     * A newer call cancels the older job, and an empty query clears the matches without searching.
     */
    internal fun refreshFindMatches() {
        val current = _findState.value
        if (!current.open) return
        findJob?.cancel()
        if (current.query.isEmpty()) {
            findMatches = emptyList()
            _findState.update {
                it.copy(count = 0, current = -1, preview = "", limitReached = false, busy = false)
            }
            return
        }
        findJob = viewModelScope.launch {
            delay(120)
            _findState.update { it.copy(busy = true) }
            val chunks = opMutex.withLock { session?.searchChunks().orEmpty() }
            val matches = withContext(Dispatchers.Default) {
                findWriterMatches(chunks, current)
            }
            val latest = _findState.value
            if (!latest.open ||
                latest.query != current.query ||
                latest.matchCase != current.matchCase ||
                latest.wholeWord != current.wholeWord
            ) return@launch
            findMatches = matches
            val nextIndex = when {
                // The previous index is kept where it still fits: current 7 with 5 new matches
                // becomes 4, and -1 becomes 0.
                matches.isEmpty() -> -1
                else -> latest.current.coerceIn(0, matches.lastIndex)
            }
            _findState.update {
                val selected = matches.getOrNull(nextIndex)
                it.copy(
                    count = matches.size,
                    current = nextIndex,
                    preview = selected?.preview.orEmpty(),
                    limitReached = matches.size >= 20000,
                    busy = false,
                )
            }
            if (nextIndex >= 0) selectFindMatch(nextIndex)
        }
    }

    val uiState: StateFlow<EditorUiState> = _uiState

    /** Where the document stands for the top bar's mode toggle, read off [uiState]. */
    val state: StateFlow<EditorState> = _uiState.map(::editorStateOf)
        .stateIn(viewModelScope, SharingStarted.Eagerly, editorStateOf(_uiState.value))

    /** The read mode's view (reflow = Reading, print = Layout) or Edit, read off [uiState]. */
    val previewMode: StateFlow<PreviewMode> = _uiState.map(::previewModeOf)
        .stateIn(viewModelScope, SharingStarted.Eagerly, previewModeOf(_uiState.value))

    /** Shows the document as [mode]: Reading and Layout are read mode in reflow or print view. */
    fun setPreviewMode(mode: PreviewMode) {
        if (mode == PreviewMode.Edit) return setMode(EditorMode.EDIT)
        setMode(EditorMode.READ)
        setView(if (mode == PreviewMode.Reading) DocViewMode.REFLOW else DocViewMode.PRINT)
    }

    /** Lets a document opened read-only be edited; saving it still goes through Save As. */
    fun unlockReadOnlyEditing() {
        _uiState.update { it.copy(readOnly = false) }
        setMode(EditorMode.EDIT)
    }

    /**
     * A write (save/export) is made from the edit mode: from Reading or Layout [style] this
     * switches to Edit first. Returns whether it switched, so the caller can say so.
     */
    fun selectAdvancedModeForWriteAction(style: PreviewMode): Boolean {
        if (style == PreviewMode.Edit) return false
        setPreviewMode(PreviewMode.Edit)
        return true
    }

    /**
     * Shows again the smart-actions result this model holds (an open proofread review, at its
     * active issue); false when there is none, so the caller analyses afresh.
     */
    fun reopenSmartActions(): Boolean {
        val review = _proofreadReview.value ?: return false
        revealProofreadIssue(review.activeIndex)
        return true
    }

    /**
     * Whether read access to the selected picture's source (the open document's Uri, which its
     * pictures are read from) was lost, tried the way imageReplace reads a Uri. A replaced picture
     * could not be kept then, so the caller tells the user instead of opening the picker.
     */
    fun replaceSelectedImageFromPermissionLoss(): Boolean {
        // A chart, or a document with no source uri, is never reported as lost.
        val sel = _imageSel.value ?: return false
        val uri = sourceUri ?: return false
        if (sel.isChart) return false
        val cr = getApplication<Application>().contentResolver
        // Opening and closing a stream tests read access. A null stream fails through error, so it
        // also counts as lost.
        return runCatching { cr.openInputStream(Uri.parse(uri)).use { it ?: error("no stream") } }.isFailure
    }

    val layoutInfo: StateFlow<LayoutInfo> = _layoutInfo

    /** Caret rect reported by the session. */
    val caretRect: StateFlow<FloatArray> = _caretRect

    /** Packed selection rects reported by the session. */
    val selectionRects: StateFlow<FloatArray> = _selectionRects

    /** Selected image overlay (null when no image is selected). */
    val imageSel: StateFlow<ImageSel?> = _imageSel

    val tableSel: StateFlow<TableSel?> = _tableSel

    /**
     * Text before the caret as the last textAround(64, 64) gave it, refreshed by refreshOverlays.
     * imeBackspace treats an empty value as being at the start of a paragraph.
     */
    var textBeforeCache: String = ""

    var textAfterCache: String = ""

    private var breakAttempted = false

    /** Last viewport width reported by the view — basis for fit-to-width zoom. */
    var viewportWidth: Float = 0f
        private set

    /** Recomputes the image, caret, selection and table overlays and the cached text around the caret. */
    internal suspend fun refreshOverlays(s: EditorSession) {
        val cur = _imageSel.value
        // With an image selected only its frame is tracked; table and text overlays are cleared
        // and nothing else is read.
        if (cur != null) {
            val src = s.selectionRects()
            if (src.size >= 4) {
                // Takes the rect on the page nearest the image's current top, so a selection that
                // returns rects on several pages keeps following the same image.
                val rectOffset = imageRectOffsetForPage(src, _layoutInfo.value.pageIndexAt(cur.rect[1]))
                val x = src[rectOffset]; val y = src[rectOffset + 1]
                val w = src[rectOffset + 2]; val h = src[rectOffset + 3]
                _imageSel.value = cur.copy(
                    rect = floatArrayOf(x, y, w, h),
                    aspect = if (w > 1f) h / w else cur.aspect)
            }
            _tableSel.value = null
            _caretRect.value = floatArrayOf()
            _selectionRects.value = floatArrayOf()
            return
        }

        val focusCaret = s.caretRect()
        _caretRect.value = focusCaret
        _selectionRects.value = s.selectionRects()
        val context = s.tableContext()
        if (context == null) {
            tableSelectionScope = TableSelectionScope.CARET
            _tableSel.value = null
        } else {
            // All four table scopes are fetched every time, with codes 0 to 3 for cell, row,
            // column and table, so switching scope needs no engine call.
            val cell = s.tableSelectionRects(focus, 0)
            val row = s.tableSelectionRects(focus, 1)
            val column = s.tableSelectionRects(focus, 2)
            val table = s.tableSelectionRects(focus, 3)
            val active = when (tableSelectionScope) {
                TableSelectionScope.CARET -> floatArrayOf()
                TableSelectionScope.CELL -> cell
                TableSelectionScope.ROW -> row
                TableSelectionScope.COLUMN -> column
                TableSelectionScope.TABLE -> table
            }
            // Only the first rect of the caret, or fewer floats if the caret array is shorter, is
            // kept as the table's focus rect.
            val focusRectCount = minOf(4, focusCaret.size)
            val focusRect = focusCaret.copyOfRange(0, focusRectCount)
            _tableSel.value = TableSel(focus, context, focusRect, tableSelectionScope, active, cell, row, column, table)
        }
        val text = s.textAround(64, 64)
        if (text.size >= 3) { textBeforeCache = text[0]; textAfterCache = text[2] }
    }

    internal suspend fun relayoutCurrent(s: EditorSession): LayoutInfo {
        return if (_uiState.value.viewMode == DocViewMode.REFLOW) {
            // Reflow lays out at the viewport width divided by density, at least 240: 1080 at
            // density 3 gives 360. Print view passes mode 0 with no width.
            s.relayout(1, (viewportWidth / displayDensity.coerceAtLeast(0.5f)).coerceAtLeast(240f))
        } else {
            s.relayout(0, 0f)
        }
    }

    /** Replaces the composing span, or else the selection, with [text]. */
    private suspend fun replaceComposing(s: EditorSession, text: String, delivered: Boolean) {
        materializeBlankCaret(s)
        _imageSel.value = null

        // Newlines in composing text are inserted as spaces.
        if (text.contains('\n')) {
            // The recursion runs once, because the replaced text has no newline left.
            replaceComposing(s, text.replace('\n', ' '), delivered); return
        }

        val (a, b) = selRange()
        // While composing, the span from composingStart to focus is replaced, so each update
        // rewrites the whole composing text instead of appending to it.
        val replStart = composingStart ?: a
        val replEnd   = if (composingStart != null) focus else b
        val batch     = OpBatch()
        batch.replaceText(replStart, replEnd, text)
        // The caret moves past the inserted text by its UTF-8 size: inserting "ê" at off 10 gives
        // off 12.
        val newOff    = replStart.off + text.toByteArray(Charsets.UTF_8).size
        val newPos    = replStart.copy(off = newOff)
        pendingTypingFormat?.let { fmt ->
            if (text.isNotEmpty()) {
                // Builds the on/off bits from the pending flags (1 bold, 2 italic, 4 underline, 8
                // strike). Mask 127 is the sum of the seven property bits 1 to 64, so colour,
                // highlight and size are written as well.
                var b = 0; if (fmt.bold) b = b or 1; if (fmt.italic) b = b or 2
                if (fmt.underline) b = b or 4; if (fmt.strike) b = b or 8
                batch.applyRunFmt(replStart, newPos, 127, b, fmt.color, fmt.bg, fmt.sizePt)
                batch.setRunFont(replStart, newPos, fmt.fontName)
            }
        }
        s.apply(batch)
        anchor = newPos; focus = newPos
        // A delivered commit ends the composing span; otherwise the span starts at replStart for
        // the next update.
        composingStart = if (delivered) null else replStart
        s.setSelection(newPos, newPos)
        refreshOverlays(s)
        // Only committed text schedules the delayed undo break.
        if (delivered) scheduleBreakUndo()
    }

    /** Asks the session to compose up to [req] when it lies beyond the last request. */
    private fun requestComposeUpTo(req: Float) {
        if (req <= composeUpToReq) return
        composeUpToReq = req
        val s = session ?: return
        // The session was captured above, and the request runs outside opMutex.
        viewModelScope.launch { requestComposeUpTo(s, req) }
    }

    /**
     * Whether the document had unsaved changes when the review started. It decides whether ending
     * the review leaves the document dirty or marks it saved again.
     */
    private var proofreadSourceWasDirty = false

    private suspend fun restoreProofreadSourceState(session: EditorSession) {
        // Nothing was changed by the preview, so only the preview flags are reset.
        if (!proofreadPreviewEverMutated) {
            proofreadPreviewApplied = false
            proofreadPreviewEverMutated = false
            proofreadSourceWasDirty = false
            return
        }
        autosaveJob?.cancel()
        // A document that was dirty before the review stays dirty and is autosaved at once. A
        // clean one has its current generation marked saved, its autosaves discarded and its
        // recents recorded without a draft.
        if (proofreadSourceWasDirty) {
            saveFence.markUnsaved()
            updateEditStatus()
            scheduleAutosave(0L)
        } else {
            saveFence.markSaved(session.generation.value)
            // A failure to discard old autosaves is ignored.
            runCatching { repository.discardAutosaves(docKey) }
            repository.touchRecent(
                uri = sourceUri,
                title = session.meta.value.title,
                thumb = null,
                ext = saveExt(),
                dirty = false,
                key = docKey,
            )
            repository.saveLastSession(docKey, session.meta.value.title, false)
            updateEditStatus()
        }
        dirtyRange = null
        relayoutCurrent(session)
        proofreadPreviewApplied = false
        proofreadPreviewEverMutated = false
        proofreadSourceWasDirty = false
    }

    /**
     * Asks the view to scroll to the issue's rects; an issue with fewer than four floats is not
     * revealed.
     */
    private fun revealProofreadIssue(index: Int) {
        val review = _proofreadReview.value ?: return
        val geometry = review.geometries?.getOrNull(index) ?: return
        val rects = geometry.rects
        if (rects == null || rects.size < 4) return
        eventChannel.trySend(UiEvent.RevealFindMatch(rects))
    }

    /**
     * Selects from pos to three offsets past it, as selectImage does, and re-reads the frame. It
     * runs after the picture was replaced.
     */
    internal suspend fun reselectImage(session: EditorSession, sel: ImageSel) {
        val p0 = sel.pos.copy(off = sel.pos.off + 3)
        anchor = sel.pos
        focus = p0
        session.setSelection(sel.pos, p0)
        val rects = session.selectionRects()
        // Take the image rect on the page that holds the current image selection.
        if (rects.size >= 4) {
            val page = _layoutInfo.value.pageIndexAt(sel.rect[1])
            val off = imageRectOffsetForPage(rects, page)
            val rl = rects[off]; val rt = rects[off + 1]
            val rr = rects[off + 2]; val rb = rects[off + 3]
            _imageSel.value = sel.copy(
                rect = floatArrayOf(rl, rt, rr, rb),
                aspect = if (rr > 1f) rb / rr else sel.aspect,
            )
        }
        _caretRect.value = FloatArray(0)
        _selectionRects.value = FloatArray(0)
    }

    /**
     * Discards existing autosaves, records recents and the last session with no draft, and
     * schedules an immediate autosave. That autosave writes nothing when documentHasChanges is
     * false.
     */
    private fun rewriteRecoveryForProtection() {
        autosaveJob?.cancel()
        viewModelScope.launch {
            // A failure to discard old autosaves is ignored.
            runCatching { repository.discardAutosaves(docKey) }
            session?.let { active ->
                repository.touchRecent(
                    uri = sourceUri,
                    title = active.meta.value.title,
                    thumb = null,
                    ext = saveExt(),
                    dirty = false,
                    key = docKey,
                )
                repository.saveLastSession(docKey, active.meta.value.title, false)
            }
            scheduleAutosave(0)
        }
    }

    /**
     * Removes the applied preview with one undo. When the engine refuses, it throws and leaves
     * proofreadPreviewApplied set.
     */
    private suspend fun rollbackProofreadPreview(session: EditorSession) {
        if (!proofreadPreviewApplied) return
        forceFullDirtyNextGeneration = true
        if (!session.undo()) {
            throw IllegalStateException("Cannot restore the document before this preview.")
        }
        proofreadPreviewApplied = false
        proofreadPreviewEverMutated = true
    }

    /**
     * property is a single bit (1 bold up to 64 size). The value sent is that same bit when on and
     * 0 when off; colour, highlight and size carry their own values.
     */
    private fun runFmt(
        property: Int,
        on: Boolean,
        color: Int = 0,
        highlight: Int = 0,
        sizePt: Float = 0f,
        formatTarget: TextFormattingTarget? = null,
    ) {
        val range = when {
            formatTarget != null -> Pair(formatTarget.start, formatTarget.end)
            hasRange() -> selRange()
            else -> null
        }
        if (range == null) {
            // Without a range the change goes to the format for the next typed text.
            updatePendingTyping { current ->
                when (property) {
                    1 -> current.copy(bold = on)
                    2 -> current.copy(italic = on)
                    4 -> current.copy(underline = on)
                    8 -> current.copy(strike = on)
                    16 -> current.copy(color = color)
                    32 -> current.copy(bg = highlight)
                    64 -> current.copy(sizePt = sizePt)
                    else -> current
                }
            }
            return
        }
        val start = range.first
        val end = range.second
        // Each property has its own key, so a colour change and a size change are queued apart.
        formatOp("run-$property") {
            it.apply(OpBatch().apply { applyRunFmt(start, end, property, if (on) property else 0, color, highlight, sizePt) })
        }
    }

    /**
     * Two positions share a block when every field except off matches.
     */
    private fun sameProofreadBlock(a: DocPosition, b: DocPosition): Boolean =
        a.area == b.area && a.fnId == b.fnId &&
            a.top == b.top && a.row == b.row && a.col == b.col && a.inner == b.inner

    private suspend fun savedRecovery(out: ByteArray, password: String): String? {
        // A failure to discard old autosaves is ignored.
        runCatching { repository.discardAutosaves(docKey) }
        return syncSavedSnapshot(out, password)
    }

    /**
     * Nothing is scheduled without a session or changes. Otherwise any pending autosave is
     * replaced by one that runs after delayMs, 3 s by default.
     */
    internal fun scheduleAutosave(delayMs: Long = 3_000L) {
        // A password-protected source is not autosaved until an output password is known.
        if ((sourcePasswordProtected && outputPassword == null &&
                savedOutputPassword == null) ||
            session == null || !documentHasChanges()) return
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch { scheduleAutosaveOnce(this@EditorViewModel, delayMs) }
    }

    /**
     * The undo group is closed 700 ms after the last commit; each new commit restarts the wait.
     */
    private fun scheduleBreakUndo() {
        breakUndoJob?.cancel()
        breakUndoJob = viewModelScope.launch {
            delay(700)
            session?.breakUndoGroup()
        }
    }

    /**
     * Orders anchor and focus so that first is never after second; a collapsed selection returns
     * the caret twice.
     */
    private fun selRange(): Pair<DocPosition, DocPosition> = if (comparePos(anchor, focus) <= 0) Pair(anchor, focus) else Pair(focus, anchor)

    /**
     * The reveal uses the rects that refreshOverlays has just recomputed.
     */
    private fun selectFindMatch(index: Int) = op { s ->
        val match = findMatches.getOrNull(index) ?: return@op
        anchor = match.start
        focus = match.end
        _imageSel.value = null
        s.setSelection(anchor, focus)
        refreshOverlays(s)
        eventChannel.trySend(UiEvent.RevealFindMatch(_selectionRects.value))
    }

    /** Chọn ảnh: đặt selection phủ ảnh và cập nhật khung ảnh đang chọn. */
    internal suspend fun selectImage(s: EditorSession, h: ZoneHit) {
        pendingBlankCaret = null
        _tableSel.value = null
        val pos = h.pos
        val end = pos.copy(off = pos.off + 3)
        anchor = pos
        focus = end
        composingStart = null
        s.setSelection(pos, end)
        // Lấy khung ảnh từ các rect của selection trên trang chứa ảnh.
        val rects = s.selectionRects()
        if (rects.size >= 4) {
            // The tapped page picks the rect when the selection returns rects on several pages.
            val ivRectIdx = imageRectOffsetForPage(rects, h.pageIdx)
            _imageSel.value = ImageSel(
                pos = pos,
                rect = floatArrayOf(rects[ivRectIdx], rects[ivRectIdx + 1], rects[ivRectIdx + 2], rects[ivRectIdx + 3]),
                isChart = h.kind == 5,
                aspect = if (rects[ivRectIdx + 2] > 1f) rects[ivRectIdx + 3] / rects[ivRectIdx + 2] else 0.66f,
            )
        }
        _caretRect.value = FloatArray(0) // ẩn caret trong lúc chọn ảnh
        _selectionRects.value = FloatArray(0) // ẩn selection tô nền
    }

    /**
     * Hit-tests the point, expands it to the word there and makes that the selection, dropping any
     * image or table selection.
     */
    private suspend fun selectWordAt(s: EditorSession, docX: Float, docY: Float) {
        tableSelectionScope = TableSelectionScope.CARET
        _imageSel.value = null
        _tableSel.value = null
        val p = s.hitTest(docX, docY)
        val (start, end) = s.wordAt(p)
        anchor = start
        focus = end
        composingStart = null
        s.setSelection(start, end)
        refreshOverlays(s)
    }

    /**
     * Calls composeMore(12) while the layout is partial and the engine reports more to do; an
     * error stops the loop. Afterwards the compose bound is reset and metadata refreshed. The loop
     * runs without opMutex.
     */
    internal fun startComposeLoop() {
        if (composeJob?.isActive == true) return
        val s = session ?: return
        composeJob = viewModelScope.launch {
            var more = true
            while (more && _layoutInfo.value.partial) {
                more = runCatching { s.composeMore(12) }.getOrDefault(false)
            }
            composeUpToReq = 0f
            runCatching { s.refreshMeta() }
        }
    }

    internal fun str(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    /**
     * Lets boot run only once per view model.
     */
    private var booted = false

    private var pendingPasswordRequireSaveAs = false

    private val _editStatus = MutableStateFlow(DocumentEditStatus())

    /**
     * Stores bytes as this document's autosave and returns what repository.autosave returns, or
     * null after a failure.
     */
    private suspend fun syncSavedSnapshot(bytes: ByteArray, name: String): String? = runCatching {
        repository.autosave(docKey, bytes, name)
    }.getOrElse {
        // The snapshot could not be stored: drop the autosave, ignoring any failure there.
        runCatching { repository.discardAutosave(docKey, name) }
        null
    }

    /**
     * Copies the engine's selection after edits in which the engine moves the caret itself.
     * Overlays are not refreshed here.
     */
    private suspend fun syncSelectionFromNative(native: EditorSession) {
        val r = native.selectionRange()
        anchor = r.first
        focus = r.second
    }

    internal fun toast(text: String, durationMs: Int = 3800) {
        eventChannel.trySend(UiEvent.Toast(text, durationMs))
    }

    private fun toggleBoldPredicate(s: SelectionState) = s.bold

    private fun toggleItalicPredicate(s: SelectionState) = s.italic

    private fun toggleUnderlinePredicate(s: SelectionState) = s.underline

    private fun toggleStrikePredicate(s: SelectionState) = s.strike

    /**
     * With only a caret, the pending typing flag is set to the opposite of the state shown now.
     * With a range, a toggle operation is queued, and the session's toggleFmt decides the result
     * with the predicate.
     */
    private fun toggleFmt(bit: Int, own: (SelectionState) -> Boolean) {
        if (!hasRange()) {
            runFmt(bit, !own(_selState.value))
            return
        }
        val r = selRange()
        val s = r.first
        val e = r.second
        formatOp("toggle-$bit", true) { it.toggleFmt(own, s, e, bit) }
    }

    /**
     * Called after changes to generation, undo state or password, so the dirty and undo flags stay
     * current.
     */
    internal fun updateEditStatus() {
        _editStatus.value = DocumentEditStatus(
            documentHasChanges = documentHasChanges(),
            hasUndo = hasUndo(),
            hasRedo = hasRedo(),
        )
    }

    /**
     * Starts from the existing pending format, or else from what the toolbar shows now, so earlier
     * pending changes are kept.
     */
    private fun updatePendingTyping(update: (PendingTypingFormat) -> PendingTypingFormat) {
        val next = update(pendingTypingFormat ?: PendingTypingFormat.from(_selState.value))
        pendingTypingFormat = next
        _selState.value = next.reflect(nativeSelectionState)
    }

    private fun utf8Length(text: String): Int = text.toByteArray(Charsets.UTF_8).size

    /**
     * Decides every issue: accepted when it has a replacement, ignored otherwise. Earlier
     * decisions are overwritten.
     */
    fun acceptAllProofreadIssues() {
        val state = _proofreadReview.value ?: return
        if (state.loading || state.applying || state.exporting) return
        val decisions = buildMap {
            putAll(state.decisions)
            state.review.issues.forEach { issue ->
                set(
                    issue.id,
                    if (state.replacement(issue).isNotBlank()) ProofreadDecision.ACCEPTED else ProofreadDecision.IGNORED,
                )
            }
        }
        applyProofreadPreview(
            state,
            state.copy(decisions = decisions),
            state.activeIndex,
        )
    }

    fun acceptProofreadIssue() {
        decideProofreadIssue(ProofreadDecision.ACCEPTED)
    }

    fun applyBg(argb: Int) = runFmt(32, false, highlight = argb)

    internal fun applyColor(argb: Int, target: TextFormattingTarget?) = runFmt(16, false, color = argb, formatTarget = target)

    fun applyPageSetup(ps: PageSetup) {
        op { it.applyPageSetup(ps, this) }
    }

    fun applyTablePreset(preset: Int) =
        formatCurrentTable(0, preset, TableSelectionScope.TABLE)

    /**
     * Priority: a uri, then an autosave path, then demo, then a new document. readOnly affects
     * only the uri case.
     */
    fun boot(
        uri: Uri?,
        demo: Boolean,
        autosavePath: String?,
        autosaveName: String?,
        templateExt: String?,
        readOnly: Boolean,
    ) {
        if (booted) return
        booted = true
        when {
            uri != null -> openUri(uri, requireSaveAs = readOnly)
            autosavePath != null -> openAutosave(
                autosavePath,
                autosaveName ?: str(R.string.ed_doc_default_title),
                null,
            )
            demo -> openDemo()
            else -> newDoc(templateExt ?: "docx", autosaveName)
        }
    }

    fun cancelExitAfterSave() {
        exitAfterSaveRequested = false
    }

    /**
     * Clears the retry targets, so a later submitPassword does nothing.
     */
    fun cancelPasswordOpen() {
        pendingPasswordUri = null
        pendingPasswordAutosavePath = null
        pendingPasswordAutosaveName = ""
        pendingPasswordFormat = ""
        pendingPasswordRequireSaveAs = false
        _uiState.update { it.copy(passwordPromptVisible = false) }
    }

    fun cancelProofreadReview() {
        val state = _proofreadReview.value ?: return
        if (state.applying || state.exporting) return
        // While loading, the review is dropped and the preview flags are reset without touching
        // the document.
        if (state.loading) {
            _proofreadReview.value = null
            proofreadPreviewApplied = false
            proofreadPreviewEverMutated = false
            proofreadSourceWasDirty = false
            return
        }
        _proofreadReview.value = state.copy(applying = true)
        viewModelScope.launch {
            try {
                opMutex.withLock {
                    val native = session ?: error("The document is no longer open.")
                    rollbackProofreadPreview(native)
                    restoreProofreadSourceState(native)
                }
                // Only clear the review if it is still the one that was cancelled.
                if (_proofreadReview.value?.review === state.review) {
                    _proofreadReview.value = null
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                _proofreadReview.update { current ->
                    current?.copy(applying = false)
                }
                toast(
                    error.message ?: str(R.string.ed_proofread_load_failed),
                    durationMs = 5200,
                )
            }
        }
    }

    /** Render generation: the session's generation added to the render base set when it was adopted. */
    internal val _generation = MutableStateFlow(0)

    /** Document-wide edit generation. */
    internal val generation: StateFlow<Int> = _generation

    /**
     * With only a caret, the typing format is reset to cleared, so the next text is typed plain.
     */
    fun clearFormatting() {
        if (!hasRange()) {
            val cleared = PendingTypingFormat.cleared()
            pendingTypingFormat = cleared
            _selState.value = cleared.reflect(nativeSelectionState)
            return
        }
        op { s ->
            val r = selRange()
            val b = OpBatch()
            b.clearFormatting(r.first, r.second)
            s.apply(b)
        }
    }

    /**
     * The selection is read when the op runs, not at call time.
     */
    fun changeIndent(delta: Int) {
        op { s ->
            val r = selRange()
            val b = OpBatch()
            b.changeIndent(r.first, r.second, delta)
            s.apply(b)
        }
    }

    /**
     * highlight keeps its default of 0, so the highlight is set to 0.
     */
    fun clearBg() {
        runFmt(32, false, color = 0)
    }

    fun clearImageSel() {
        _imageSel.value = null
    }

    /** Collapses the selection onto its focus and clears the caret and selection overlays. */
    suspend fun clearReadAloudHighlight() {
        opMutex.withLock {
            val s = session
            if (s != null) {
                val f = focus
                anchor = f
                composingStart = null
                s.setSelection(f, f)
            }
            _caretRect.value = FloatArray(0)
            _selectionRects.value = FloatArray(0)
        }
    }

    /**
     * onText runs inside the locked op, and only for non-empty text.
     */
    fun copySelection(onText: (String) -> Unit) {
        op { s ->
            val text = s.selectedText()
            if (text.isNotEmpty()) {
                onText(text)
            }
        }
    }

    /**
     * Selects the whole body: from the start of its first text chunk to the end of its last one
     * (area 0; headers, footers and footnotes are other areas). Offsets count UTF-8 bytes, as the
     * engine's positions do.
     */
    fun selectAll() {
        op { s ->
            val body = s.searchChunks().filter { it.base.area == 0 }
            val first = body.firstOrNull() ?: return@op
            val last = body.last()
            _imageSel.value = null
            composingStart = null
            anchor = first.base
            // Offsets count UTF-8 bytes: a last chunk at off 0 holding "ab€" (5 bytes) ends at off
            // 5.
            focus = last.base.copy(off = last.base.off + last.text.toByteArray(Charsets.UTF_8).size)
            s.setSelection(anchor, focus)
            refreshOverlays(s)
        }
    }

    /**
     * Writes the document as PDF into the cache (print/<title>.pdf) for the print service; null
     * when no document is open or the export came back empty.
     */
    suspend fun printSnapshot(): File? = opMutex.withLock {
        val s = session ?: return@withLock null
        val bytes = exportBytes(s, "pdf")
        if (bytes.isEmpty()) return@withLock null
        // Characters not allowed in file names become underscores, and a blank title becomes
        // "document". The same title overwrites the earlier print file.
        val name = _uiState.value.title.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { "document" }
        withContext(Dispatchers.IO) {
            val dir = File(getApplication<Application>().cacheDir, "print").apply { mkdirs() }
            File(dir, "$name.pdf").apply { writeBytes(bytes) }
        }
    }

    /**
     * The text is read before the delete, and the delete runs only for a real range.
     */
    fun cutSelection(onText: (String) -> Unit) {
        op { s ->
            val text = s.selectedText()
            if (hasRange()) {
                val r = selRange()
                val start = r.first
                val b = OpBatch()
                b.deleteRange(start, r.second)
                s.apply(b)
                anchor = start
                focus = start
                s.setSelection(start, start)
                refreshOverlays(s)
            }
            if (text.isNotEmpty()) {
                onText(text)
            }
        }
    }

    fun clearTableCellFormatting() = formatCurrentTable(6, 0)

    fun deleteTable() = editCurrentTable { batch, position ->
        batch.deleteTable(position)
    }

    fun deleteTableRow() = editCurrentTable { batch, position ->
        batch.deleteTableRow(position)
    }

    fun deleteTableColumn() = editCurrentTable { batch, position ->
        batch.deleteTableColumn(position)
    }

    /**
     * Steps to the next choice and wraps. A replacement not among the choices counts as index 0,
     * so the next choice is 1. Only an accepted issue needs the preview rebuilt.
     */
    fun cycleProofreadSuggestion() {
        val review = _proofreadReview.value ?: return
        val issue = review.activeIssue ?: return
        if (issue.choices.size < 2 || review.applying || review.exporting) return
        val current = issue.choices.indexOf(review.replacement(issue)).takeIf { it >= 0 } ?: 0
        val next = issue.choices[(current + 1) % issue.choices.size]
        val updatedReview = review.copy(replacements = review.replacements + (issue.id to next))
        if (review.decision(issue.id) == ProofreadDecision.ACCEPTED) {
            applyProofreadPreview(
                review,
                updatedReview,
                review.activeIndex
            )
        } else {
            _proofreadReview.value = updatedReview
        }
    }

    fun closeFindReplace() {
        findJob?.cancel()
        _findState.update { it.copy(open = false, busy = false) }
    }

    /**
     * Asks the fence about the current generation, 0 without a session, and adds protectionDirty.
     */
    fun documentHasChanges(): Boolean =
        saveFence.documentHasChanges(session?.generation?.value ?: 0) || protectionDirty

    /** Discards unsaved changes and signals that the editor may exit. */
    fun discardChangesForExit() {
        exitAfterSaveRequested = false
        autosaveJob?.cancel()
        viewModelScope.launch {
            // A failure while discarding autosaves is ignored, so exiting still goes ahead.
            runCatching { repository.discardAutosaves(docKey) }
            if (sourceUri == null) {
                // Discarded an unsaved, untitled document - drop its recent entry too.
                repository.removeRecentByKey(docKey)
            } else {
                // Keep the saved document in recents without the discarded changes.
                session?.let {
                    repository.touchRecent(
                        sourceUri,
                        it.meta.value.title,
                        null,
                        srcExt,
                        false,
                        docKey
                    )
                }
            }
            session?.let { repository.saveLastSession(docKey, it.meta.value.title, false) }
            eventChannel.trySend(UiEvent.ExitReady)
        }
    }

    /** Leave without saving. Drops autosaves and the recent entry of an unsaved document. */
    fun exitWithoutChanges() {
        exitAfterSaveRequested = false
        if (sourceUri == null) {
            autosaveJob?.cancel()
            viewModelScope.launch {
                runCatching { repository.discardAutosaves(docKey) }
                repository.removeRecentByKey(docKey)
                session?.let { it -> repository.saveLastSession(docKey, it.meta.value.title, false) }
                eventChannel.trySend(UiEvent.ExitReady)
            }
        } else eventChannel.trySend(UiEvent.ExitReady)
    }

    /**
     * Export to a new URI in [ext] format. When [ext] is the save extension,
     * the session is rebound to the new URI and the save state is reset.
     */
    fun exportAs(uri: Uri, ext: String) {
        // cancel autosave when exporting in the source extension
        if (ext == srcExt) autosaveJob?.cancel()
        toast(str(R.string.ed_creating_file, ext), 1800)
        viewModelScope.launch {
            opMutex.withLock {
                val s = session ?: return@withLock
                runCatching {
                    val bytes = exportBytes(s, ext)
                    if (bytes.isEmpty()) error("empty")
                    // writeNewUri returns the uri that was written, which becomes the new source.
                    val saved = repository.writeNewUri(uri, bytes, ext)
                    bytes to saved
                }.onSuccess { (bytes, saved) ->
                    val title = s.meta.value.title
                    toast(str(R.string.ed_export_done, title + "." + ext))
                    // Exported in the save extension: rebind the session to the
                    // new location (sourceUri = saved) and reset the save state.
                    if (ext == saveExt()) {
                        repository.persistPermission(saved)
                        sourceUri = saved.toString()
                        sourceSizeBytes = bytes.size.toLong()
                        srcReadOnly = false
                        sourceFormat = if (ext == "txt") EditorSourceFormat.TXT else EditorSourceFormat.DOCX
                        sourcePasswordProtected = outputPassword != null
                        // The session is replaced by one opened from the exported bytes, keeping
                        // the current mode and docKey.
                        val ns = EditorSession.open(getApplication(), bytes, title + "." + ext, outputPassword)
                            ?: error(EditorSession.lastError().toString())
                        val mode = _uiState.value.mode
                        adoptSession(ns, docKey, mode)
                        // markSaved comes after adoptSession because adoption resets the fence.
                        saveFence.markSaved(ns.generation.value)
                        savedOutputPassword = outputPassword
                        protectionDirty = false
                        updateEditStatus()
                        repository.touchRecent(sourceUri, title, savedRecovery(bytes, srcExt), srcExt, false, docKey)
                        repository.saveLastSession(docKey, title, false)
                        eventChannel.trySend(UiEvent.SaveCompleted)
                        if (exitAfterSaveRequested) {
                            exitAfterSaveRequested = false
                            eventChannel.trySend(UiEvent.ExitReady)
                        }
                    }
                }.onFailure {
                    toast(str(R.string.ed_export_err, it.message ?: "?"), 6000)
                    // A failed export also cancels any pending exit.
                    exitAfterSaveRequested = false
                }
            }
        }
    }

    val selState: StateFlow<SelectionState> get() = _selState

    /**
     * Font family names the document uses, read when a session is adopted; they feed missingFonts.
     */
    private val _documentFonts = MutableStateFlow<List<String>>(emptyList())
    val documentFonts: StateFlow<List<String>> = _documentFonts

    /**
     * The document's font families that no installed or downloaded font provides
     * ([GoogleFontRepository.missingFonts]), worked out again whenever the document's fonts or
     * either font repository change, so a finished download drops its names.
     */
    val missingFonts: Flow<List<String>> =
        combine(_documentFonts, SystemFontRepository.state, GoogleFontRepository.state) { fonts, _, _ ->
            GoogleFontRepository.missingFonts(fonts)
        }

    val fontRevision: StateFlow<Long> get() = _fontRevision

    internal val _printPageCount = MutableStateFlow(0)
    val printPageCount: StateFlow<Int> = _printPageCount

    val editStatus: StateFlow<DocumentEditStatus> get() = _editStatus

    /** Find / Replace state. */
    val findState: StateFlow<FindReplaceState> get() = _findState

    val proofreadReview: StateFlow<ProofreadReviewState?> get() = _proofreadReview

    /**
     * receiveAsFlow hands each event to a single collector.
     */
    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    /**
     * Exports the review with its accepted replacements first, then undoes the preview and
     * restores save state, so the document is left as before and the output opens through an
     * event. With nothing accepted it stops with a toast.
     */
    fun finishProofreadReview() {
        val state = _proofreadReview.value ?: return
        if (state.loading || state.applying || state.exporting) return
        val accepted = state.review.issues
            .filter { state.decision(it.id) == ProofreadDecision.ACCEPTED }
            .associateBy({ it.id }, { state.replacement(it) })
        if (accepted.isEmpty()) {
            toast(str(R.string.ed_proofread_accept_one))
            return
        }
        _proofreadReview.value = state.copy(exporting = true)
        viewModelScope.launch {
            try {
                val output = SpellcheckReviewExporter(getApplication<Application>())
                    .export(state.review, accepted)
                // The review was closed or replaced while exporting.
                if (_proofreadReview.value?.review !== state.review) return@launch
                opMutex.withLock {
                    val session = session ?: throw IllegalStateException("The document is no longer open.")
                    rollbackProofreadPreview(session)
                    restoreProofreadSourceState(session)
                }
                _proofreadReview.value = null
                eventChannel.trySend(UiEvent.OpenSmartActionOutput(output))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _proofreadReview.update { it?.copy(exporting = false) }
                toast(e.message ?: str(R.string.ed_proofread_export_failed), 5600)
            }
        }
    }

    /**
     * curPage is 1-based. Example: a viewport of 1080 and a page of 600 give (1080 - 16) / 600 ≈
     * 1.77, which setZoom then bounds.
     */
    fun fitWidth() {
        val pageWidth = _layoutInfo.value.pageWidth((_uiState.value.curPage - 1).coerceAtLeast(0))
        if (pageWidth > 0f) {
            // Leaves a small horizontal margin around the page.
            setZoom((viewportWidth - 16f) / pageWidth)
        }
    }

    fun hasDocumentPassword(): Boolean = outputPassword != null

    fun hasRedo(): Boolean = _selState.value.canRedo

    fun hasUndo(): Boolean = _selState.value.canUndo

    /**
     * Selects the paragraph in the engine and shows its rects as the highlight with the caret
     * hidden. It returns the rects, or an empty array without a session.
     */
    suspend fun highlightReadAloudParagraph(paragraph: ReadAloudParagraph): FloatArray = opMutex.withLock {
        val session = session ?: return@withLock FloatArray(0)
        anchor = paragraph.start
        val end = paragraph.end
        focus = end
        composingStart = null
        session.setSelection(anchor, end)
        val rects = session.selectionRects()
        _caretRect.value = FloatArray(0)
        _selectionRects.value = rects
        rects
    }

    fun ignoreProofreadIssue() {
        decideProofreadIssue(ProofreadDecision.IGNORED)
    }

    /**
     * Deletes the selected object that is not a plain picture, a chart, the same way
     * [imageDelete] removes a picture; false when no chart is selected, so the image bar then
     * deletes the picture.
     */
    fun deleteSelectedObject(): Boolean {
        val sel = _imageSel.value ?: return false
        if (!sel.isChart) return false
        op { session -> session.deleteImage(sel, this) }
        return true
    }

    fun imageDelete() {
        val sel = _imageSel.value ?: return
        op { session -> session.deleteImage(sel, this) }
    }

    fun imageFlip(axis: Int) {
        val sel = _imageSel.value ?: return
        op { session -> session.flipSelectedImage(sel, axis, this) }
    }

    /**
     * Keeps the current size and sends only the new top-left. moved = true lets the image change
     * page and anchor.
     */
    fun imageMoveTo(left: Float, top: Float) {
        val sel = _imageSel.value ?: return
        op { s ->
            commitImageGeometry(s, sel, floatArrayOf(left, top, sel.rect[2], sel.rect[3]), moved = true)
        }
    }

    /**
     * Replaces the selected image's picture, keeping its frame width and deriving the
     * height from the new picture's aspect. Charts are left alone.
     */
    fun imageReplace(uri: Uri) {
        val sel = _imageSel.value ?: return
        if (sel.isChart) return
        op { s ->
            try {
                val cr = getApplication<Application>().contentResolver
                val raw = withContext(Dispatchers.IO) { cr.openInputStream(uri)?.use { it.readBytes() } } ?: return@op
                // Undecodable data is refused before the edit.
                val b = android.graphics.BitmapFactory.Options()
                    .apply { inJustDecodeBounds = true }
                    .also { android.graphics.BitmapFactory.decodeByteArray(raw, 0, raw.size, it) }
                if (b.outWidth <= 0 || b.outHeight <= 0) {
                    toast(str(R.string.ed_invalid_image), 5000)
                    return@op
                }
                val ratio = b.outHeight.toFloat() / b.outWidth          // h/w source aspect
                // Keep the frame's width (at least 24) and derive the height from the source aspect.
                val width = if (sel.rect[2] < 24f) 24f else sel.rect[2]
                // The MIME type picks the stored extension; anything other than jpeg or webp is
                // stored as png.
                val ext = when (cr.getType(uri)) { "image/jpeg", "image/jpg" -> "jpg"; "image/webp" -> "webp"; else -> "png" }
                val b0 = OpBatch()
                b0.replaceImage(sel.pos, raw, ext, width, width * ratio)
                s.apply(b0)
                // Reselects the image at the same position to pick up its new frame.
                reselectImage(s, sel)
            } catch (t: Throwable) {
                toast(str(R.string.ed_open_fail, t.message ?: "?"))
            }
        }
    }

    /**
     * moved = false keeps the anchor and the original page, even if the new rect's centre lies
     * elsewhere.
     */
    fun imageResizeTo(left: Float, top: Float, w: Float, h: Float) {
        val sel = _imageSel.value ?: return
        op { s ->
            commitImageGeometry(s, sel, floatArrayOf(left, top, w, h), moved = false)
        }
    }

    /** Rotates the selected image by [delta]. */
    fun imageRotate(delta: Int) {
        val sel = _imageSel.value ?: return
        op { s -> s.rotateSelectedImage(sel, delta, this) }
    }

    /** Backspace from the IME. Priority: a pending blank-paragraph caret, then a
     *  selection, then a join with the previous paragraph, then one visual character
     *  before the caret. */
    fun imeBackspace() = op { s ->
        _imageSel.value = null    // ANY backspace means: stop editing that image
        composingStart = null
        // A pending blank-paragraph caret: move the caret to its base and swallow this keystroke.
        pendingBlankCaret?.let { blank ->
            pendingBlankCaret = null
            anchor = blank.base; focus = blank.base
            s.setSelection(anchor, focus); refreshOverlays(s)
            return@op
        }
        // A selection: delete it and collapse the caret to its start.
        if (hasRange()) {
            val r = selRange()
            val b = OpBatch(); b.deleteRange(r.first, r.second); s.apply(b)
            anchor = r.first; focus = r.first
            s.setSelection(anchor, focus); refreshOverlays(s)
            return@op
        }
        if (textBeforeCache.isEmpty()) {
            // Paragraph boundary: join with the previous paragraph.
            mergeBack(s, focus)
            return@op
        }
        // Committed text: delete ONE visual character (BreakIterator = surrogate-safe).
        // Offsets are counted in UTF-8 bytes.
        val bi = java.text.BreakIterator.getCharacterInstance()
        // The last grapheme cluster's UTF-8 size is removed before focus: "ab👍" ends in a 2-char
        // cluster of 4 bytes, so 4 bytes go. Offsets below 0 are clamped.
        bi.setText(textBeforeCache); bi.last(); val p = bi.previous()
        val clusterStart = if (p == java.text.BreakIterator.DONE) 0 else p
        val utf8 = textBeforeCache.substring(clusterStart).toByteArray(Charsets.UTF_8).size
        val start = focus.copy(off = (focus.off - utf8).coerceAtLeast(0))
        val b = OpBatch(); b.deleteRange(start, focus); s.apply(b)
        anchor = start; focus = start
        s.setSelection(anchor, focus); refreshOverlays(s)
    }

    /**
     * Commits IME text over the composing run; a lone newline is handled by [imeEnter].
     */
    fun imeCommit(text: String) {
        if (text == "\n") { imeEnter(); return }
        op { s2 -> replaceComposing(s2, text, delivered = true) }
    }

    /**
     * Deletes any selection and splits at its start in one batch. The caret goes to the start of
     * the next paragraph (next inner inside inner blocks, next top otherwise), and the undo group
     * is closed so each Enter is its own step.
     */
    fun imeEnter() = op { session ->
        _imageSel.value = null
        composingStart = null
        materializeBlankCaret(session)
        val r = selRange()
        val (s, e) = r
        val b = OpBatch()
        if (hasRange()) b.deleteRange(s, e)
        b.splitParagraph(s)
        session.apply(b)
        // Caret lands just past the split point.
        val fOff = if (s.inner >= 0)
            s.copy(inner = s.inner + 1, off = 0)
        else
            s.copy(top = s.top + 1, off = 0)
        anchor = fOff
        focus = fOff
        session.setSelection(fOff, fOff)
        refreshOverlays(session)
        session.breakUndoGroup()
    }

    /**
     * Keeps the composed text and ends the span; the undo break follows after the delay.
     */
    fun imeFinishComposing() {
        composingStart = null
        scheduleBreakUndo()
    }

    fun imeSetComposing(text: String) = op { session ->
        replaceComposing(session, text, delivered = false)
    }

    /**
     * The chart goes at focus, which may be either end of a selection.
     */
    fun insertChartJson(json: String) = op { session ->
        val b = OpBatch()
        b.insertChart(focus, json)
        session.apply(b)
    }

    fun insertFootnote() = op { session ->
        val b = OpBatch()
        b.insertFootnote(focus)
        val ids = session.apply(b)
        // The third id reported by the batch identifies the inserted footnote.
        val node = if (ids.size >= 3) ids[2] else -1
        // An id of 0 or less opens no sheet.
        if (node > 0) eventChannel.trySend(UiEvent.OpenFootnoteSheet(node, ""))
    }

    fun insertImage(uri: Uri) = op { session ->
        try {
            val cr = getApplication<Application>().contentResolver
            val bytes = withContext(Dispatchers.IO) { cr.openInputStream(uri)?.use { it.readBytes() } } ?: return@op
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val (iw, ih) = bounds.outWidth to bounds.outHeight
            if (iw <= 0 || ih <= 0) {
                toast(str(R.string.ed_invalid_image), 5000)
                return@op
            }
            val (wPt, hPt) = run {
                val layout = _layoutInfo.value
                // Width is capped to the current page's text width (page minus margins, at least
                // 100), and height follows the image's aspect: 2000 by 1000 px on a 500-wide text
                // area becomes 500 by 250.
                val maxW0 = layout.pageWidth((_uiState.value.curPage - 1).coerceAtLeast(0))
                val maxW = (maxW0 - layout.mLeft - layout.mRight).coerceAtLeast(100f)
                val w = minOf(iw.toFloat(), maxW)
                val h = w * ih / iw.toFloat()
                w to h
            }
            val fmt = when (cr.getType(uri)) {
                "image/jpeg", "image/jpg" -> "jpg"; "image/webp" -> "webp"; else -> "png"
            }
            val b = OpBatch()
            b.insertImage(focus, bytes, fmt, wPt, hPt)
            session.apply(b)
        } catch (e: Throwable) {
            toast(str(R.string.ed_open_fail, e.message ?: "?"))
        }
    }

    /** A link to [url] (given a scheme when it has none) showing [text], at the caret ([EditorSession.insertLink]). */
    fun insertLink(text: String, url: String) = op { session -> session.insertLink(url, text, this) }

    fun metaNow(): DocMeta? = session?.meta?.value

    suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult {
        opMutex.withLock {
            // Checked under the lock before anything changes, so a failure leaves the document
            // untouched.
            require(outline.items.size >= 2) { "The outline needs at least two sections." }
            val currentSession = checkNotNull(session) { "The document is not ready." }
            // First non-blank chunk of the body area (area 0).
            val bodyStart = currentSession.searchChunks().firstOrNull { chunk ->
                chunk.base.area == 0 && chunk.text.isNotBlank()
            }
            // Refused when the first non-blank body text already is a generated outline title, so
            // outlines do not stack at the top.
            check(!LocalOutlineBuilder.isGeneratedOutlineTitle(bodyStart?.text.orEmpty())) {
                "An outline is already present at the start of this document."
            }
            invalidateFormatOps()
            _imageSel.value = null; composingStart = null
            // Switches to edit mode with toolbar tab 1 and the keyboard hidden.
            _uiState.update { it.copy(mode = EditorMode.EDIT, toolbarTab = 1, keyboardVisible = false) }
            eventChannel.trySend(UiEvent.HideKeyboard)

            val top = DocPosition()
            currentSession.setSelection(top, top)
            // The list kind at the document's start is read before any change and used for the
            // toggle over the inserted block below.
            val listKind = currentSession.selectionState.value.listKind
            val batch = OpBatch()
            val title = outline.title.trim()
            // Builds paragraphs at the top: the title in top 0 and item i in top i + 1, each split
            // off after its text. With 3 items that fills tops 0 to 3, and lastParagraph is 4.
            batch.insertText(top, title)
            batch.splitParagraph(top.copy(off = utf8Length(title)))
            outline.items.forEachIndexed { index, item ->
                val paragraph = index + 1
                val start = DocPosition(top = paragraph)
                val text = item.text.trim()
                batch.insertText(start, text)
                batch.splitParagraph(start.copy(off = utf8Length(text)))
            }
            val lastParagraph = outline.items.lastIndex + 2
            batch.splitParagraph(DocPosition(top = lastParagraph))
            // Formatting is cleared over the whole inserted block before tags, list and indents
            // are applied.
            batch.clearFormatting(top, DocPosition(top = lastParagraph))
            if (listKind != 0) batch.toggleList(top, DocPosition(top = lastParagraph), listKind)
            // The title gets paragraph tag 1 and the items tag 0.
            batch.setParaTag(
                top,
                top.copy(off = utf8Length(title)),
                1,
            )
            batch.setParaTag(DocPosition(top = 1), DocPosition(top = lastParagraph), 0)
            // The items become a list of kind 1 ending at the last item's text end.
            batch.toggleList(
                DocPosition(top = 1),
                DocPosition(top = lastParagraph - 1, off = utf8Length(outline.items.last().text.trim())),
                1,
            )
            outline.items.forEachIndexed { index, item ->
                val paragraph = index + 1
                // Levels are capped at 3, and each level is one indent step.
                val levels = item.level.coerceIn(0, 3)
                repeat(levels) {
                    val start = DocPosition(top = paragraph)
                    batch.changeIndent(start, start.copy(off = utf8Length(item.text.trim())), 1)
                }
            }

            // One batch makes the whole insertion a single undo step, as the returned summary
            // says.
            val ok = currentSession.apply(batch)
            check(ok.isNotEmpty() && ok[0] != 0) { "The outline could not be inserted." }
            anchor = top
            focus = top
            currentSession.setSelection(top, top)
            refreshOverlays(currentSession)

            return SmartActionMutationResult(
                summary = SmartCopy(
                    en = "Inserted ${outline.items.size} editable outline items at the start of this document.",
                    vi = "Đã chèn ${outline.items.size} mục dàn ý có thể chỉnh sửa vào đầu tài liệu.",
                ).resolve(),
                details = listOf(
                    SmartCopy(
                        en = "The document is marked as changed and the insertion is one Undo step.",
                        vi = "Tài liệu đã được đánh dấu có thay đổi và toàn bộ phần chèn là một bước Hoàn tác.",
                    ).resolve(),
                ),
            )
        }
    }

    /** Inserts a rule at the caret; [pageBreak] is passed on to the batch. */
    fun insertRule(pageBreak: Boolean) = op { session ->
        val batch = OpBatch()
        batch.insertRule(focus, pageBreak)
        session.apply(batch)
    }

    /** Inserts a table with [rows] rows and [cols] columns at the caret. */
    fun insertTable(rows: Int, cols: Int) = op { session ->
        val batch = OpBatch()
        batch.insertTable(focus, rows, cols)
        session.apply(batch)
    }

    /** Adds a column to the table at the caret, left of it when [left]. */
    fun insertTableColumn(left: Boolean) = editCurrentTable { batch, range ->
        val activeRange = range ?: return@editCurrentTable
        batch.insertTableColumn(activeRange, !left)
    }

    /** Adds a row to the table at the caret, above it when [above]. */
    fun insertTableRow(above: Boolean) = editCurrentTable { batch, range ->
        val activeRange = range ?: return@editCurrentTable
        batch.insertTableRow(activeRange, !above)
    }

    fun isExitAfterSaveRequested(): Boolean = exitAfterSaveRequested

    /**
     * Bumped after external font changes.
     */
    private val _fontRevision = MutableStateFlow(0L)

    /**
     * **새 문서**: 새 세션을 만들고, 제목이 비어 있지 않으면 제목을 적용한 뒤 fresh 세션으로 채택한다.
     * [ext] 가 "odt"/"txt"/"hwpx" 면 최근 문서 목록에 올린다.
     */
    fun newDoc(ext: String = "docx", title: String? = null) {
        viewModelScope.launch {
            opMutex.withLock {
                val newSession = try {
                    withContext(Dispatchers.Default) { repository.newDocument() }
                } catch (error: IllegalStateException) {
                    // The engine made no document: say why and keep the open one.
                    toast(str(R.string.ed_open_fail, error.message ?: "?"), 6000)
                    return@launch
                }
                // 제목 적용 실패는 무시한다.
                val programTitle = title?.trim().orEmpty()
                if (programTitle.isNotEmpty()) {
                    runCatching {
                        val b = OpBatch()
                        b.setTitle(programTitle)
                        newSession.apply(b)
                    }
                }

                sourceUri = null
                sourceFormat = EditorSourceFormat.UNSAVED
                sourceSizeBytes = 0L
                sourcePasswordProtected = false
                outputPassword = null
                savedOutputPassword = null
                protectionDirty = false

                srcExt = "docx"
                val key = newDocumentKey("doc")
                // srcExt is docx during adoption; a requested odt, txt or hwpx is set only
                // afterwards and recorded again in recents.
                adoptSession(newSession, key, EditorMode.EDIT, fresh = true)
                if (ext == "odt" || ext == "txt" || ext == "hwpx") {
                    srcExt = ext
                    repository.touchRecent(
                        sourceUri,
                        newSession.meta.value.title,
                        autosavePathOrNull(),
                        srcExt,
                        false,
                        docKey,
                    )
                }
            }
        }
    }

    fun nextFind() = moveFind(+1)

    fun nextProofreadIssue() = moveProofreadIssue(+1)

    /**
     * Closes the session when the view model is cleared; viewModelScope's jobs are cancelled by
     * the framework as well.
     */
    override fun onCleared() {
        closeSession()
        super.onCleared()
    }

    fun onDoubleTapAt(pageX: Float, pageY: Float) {
        invalidateFormatOps()
        pendingBlankCaret = null
        // In read mode only header, footer, footnote and checkbox zones respond.
        op { s ->
            // 차트·이미지·단어 선택은 EDIT 모드에서만 반응한다.
            val isEdit = _uiState.value.mode == EditorMode.EDIT
            val hit = s.zoneAt(pageX, pageY)
            when (hit.kind) {
                // 머리말
                1 ->
                    eventChannel.trySend(UiEvent.OpenHeaderFooterSheet(isFooter = false, currentText = s.meta.value.header))
                // 꼬리말
                2 ->
                    eventChannel.trySend(UiEvent.OpenHeaderFooterSheet(isFooter = true, currentText = s.meta.value.footer))
                // 각주
                3 -> {
                    val currentText = readFootnoteText(s, hit.fnId)
                    eventChannel.trySend(UiEvent.OpenFootnoteSheet(fnId = hit.fnId, currentText = currentText))
                }
                // 체크박스 토글
                4 -> {
                    val b = OpBatch().also { it.toggleCheckAt(hit.pos) }
                    s.apply(b)
                }
                // 차트
                5 -> if (isEdit) {
                    val chartJson = s.chartJsonAt(hit.pos)
                    if (chartJson.isNotEmpty()) {
                        eventChannel.trySend(UiEvent.OpenChartEditSheet(hit.pos, chartJson))
                    }
                }
                // 이미지
                6 -> if (isEdit) {
                    selectImage(s, hit)
                }
                else ->
                    if (isEdit) {
                        selectWordAt(s, pageX, pageY)
                    }
            }
        }
    }

    /**
     * 외부 폰트가 바뀐 뒤 호출된다: 열린 세션이 있으면 폰트를 갱신(fontsChanged)하고 재레이아웃과 오버레이를
     * 다시 구한 다음, fontRevision 을 올린다.
     */
    fun onExternalFontsChanged() {
        viewModelScope.launch {
            opMutex.withLock {
                session?.let { s ->
                    s.fontsChanged()
                    relayoutCurrent(s)
                    refreshOverlays(s)
                }
            }
            _fontRevision.value = _fontRevision.value + 1
        }
    }

    /**
     * Resets the table scope, lets handleDrag move the chosen end, then refreshes overlays.
     */
    fun onHandleDrag(isHead: Boolean, pageX: Float, pageY: Float) {
        invalidateFormatOps()
        pendingBlankCaret = null
        tableSelectionScope = TableSelectionScope.CARET
        op { s ->
            handleDrag(s, pageX, pageY, isHead)
            refreshOverlays(s)
        }
    }

    fun onLongPressAt(x: Float, y: Float) {
        if (_uiState.value.mode != EditorMode.EDIT) return
        invalidateFormatOps()
        pendingBlankCaret = null
        op { selectWordAt(it, x, y) }
    }

    /**
     * Returns true whenever a review is open, so the tap is consumed even when the review is busy
     * or no issue is hit.
     */
    fun onProofreadTap(x: Float, y: Float): Boolean {
        val review = _proofreadReview.value ?: return false
        if (review.loading || review.applying || review.exporting) return true
        // Hit-test the issue rectangles with a touch tolerance scaled by display density.
        val scale = displayDensity.coerceAtLeast(0.5f)
        // At density 3 the tolerance is about 2.33 on each side of every rect.
        val tolerance = 7f / scale
        val index = review.geometries.indexOfFirst { issue ->
            asRectOffsets(issue.rects).any { o ->
                x >= issue.rects[o] - tolerance &&
                    x <= issue.rects[o] + issue.rects[o + 2] + tolerance &&
                    y >= issue.rects[o + 1] - tolerance &&
                    y <= issue.rects[o + 1] + issue.rects[o + 3] + tolerance
            }
        }
        if (index >= 0) selectProofreadIssue(index)
        return true
    }

    fun onScroll(dx: Float, dy: Float) {
        // Page counter from scroll position (print mode)
        val st = _uiState.value
        if (st.viewMode == DocViewMode.PRINT) {
            val li = _layoutInfo.value
            // Current page is the one under the vertical center of the viewport
            val centerDoc = (dx + dy / 2f) / st.zoom - 12f
            // pageIndexAt is 0-based and curPage 1-based, clamped to the page count.
            val pg = (li.pageIndexAt(centerDoc) + 1).coerceIn(1, li.totalPages.coerceAtLeast(1))
            if (pg != st.curPage) _uiState.update { it.copy(curPage = pg) }
            // With a partial layout, ask for more pages to be composed once the
            // bottom of the viewport reaches past the composed height.
            if (li.partial) {
                val bottomDoc = (dx + dy) / st.zoom - 12f
                val endOfPageDoc = li.pageHeight(li.pageIndexAt(bottomDoc)) + li.gap + bottomDoc
                if (endOfPageDoc > li.composedHeight) requestComposeUpTo(endOfPageDoc)
            }
        }
    }

    /** Opens the Find/Replace panel unless a proofread review is active. */
    fun openFindReplace() {
        if (_proofreadReview.value != null) return
        _findState.update { it.copy(open = true) }
        refreshFindMatches()
    }

    /**
     * Read mode ignores taps. A tap closes the ribbon before tapAt places the caret.
     */
    fun onTapAt(x: Float, y: Float) {
        if (_uiState.value.mode != EditorMode.EDIT) return
        invalidateFormatOps()
        tableSelectionScope = TableSelectionScope.CARET
        if (_uiState.value.ribbonOpen) toggleRibbon(false)
        op { tapAt(it, x, y) }
    }

    /**
     * Changes under 1 are ignored. Outside reflow view the width is only recorded, since only
     * reflow layout reads it.
     */
    fun onViewportWidthChanged(viewportWidth: Float) {
        if (viewportWidth <= 0f || abs(viewportWidth - this.viewportWidth) < 1f) return
        this.viewportWidth = viewportWidth
        if (_uiState.value.viewMode != DocViewMode.REFLOW) return
        viewportRelayoutJob?.cancel()
        viewportRelayoutJob = viewModelScope.launch {
            delay(32) // debounce rapid width changes
            opMutex.withLock {
                val eng = session ?: return@withLock
                relayoutCurrent(eng)
                refreshOverlays(eng)
            }
        }
    }

    fun openUri(uri: Uri, password: String? = null, requireSaveAs: Boolean = false) {
        invalidateFormatOps()
        viewModelScope.launch {
            opMutex.withLock {
                _uiState.update { it.copy(loading = true) }
                try {
                    val (bytes, name) = repository.readUri(uri)
                    val probe = OfficeCrypto.probe(bytes, name)
                    // OOXML-protected files are treated as docx unless named .doc; other files are
                    // sniffed by content and name.
                    val format = if (probe.type == OfficeProtectionType.OOXML && !name.endsWith(".doc", true)) {
                        EditorSourceFormat.DOCX
                    } else {
                        editorSourceFormatForOpen(bytes, name)
                    }
                    toast(str(R.string.ed_opening, name), 1600)
                    val opened = withContext(Dispatchers.Default) {
                        openUriSession(bytes, name, password)
                    }
                    if (opened != null) {
                        pendingPasswordUri = null
                        pendingPasswordAutosavePath = null
                        pendingPasswordAutosaveName = ""
                        pendingPasswordFormat = ""
                        pendingPasswordRequireSaveAs = false
                        // Read-only opens keep no uri permission and no sourceUri, so saving goes
                        // to Save As.
                        if (!requireSaveAs) repository.persistPermission(uri)
                        sourceUri = if (requireSaveAs) null else uri.toString()
                        _uiState.update { it.copy(readOnly = requireSaveAs) }
                        sourceFormat = format
                        // Save writes back in the source's own format: text for a .txt.
                        srcExt = if (format == EditorSourceFormat.TXT) "txt" else "docx"
                        sourceSizeBytes = bytes.size.toLong()
                        sourcePasswordProtected = probe.passwordRequired
                        // Only OOXML protection keeps the password for output.
                        outputPassword = password?.takeIf { probe.type == OfficeProtectionType.OOXML }
                        savedOutputPassword = outputPassword
                        protectionDirty = false
                        val key = newDocumentKey("doc")
                        adoptSession(opened, key)
                    } else {
                        toast(str(R.string.ed_open_fail, EditorSession.lastError()), 6000)
                    }
                } catch (required: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = uri
                    pendingPasswordFormat = required.format
                    pendingPasswordRequireSaveAs = requireSaveAs
                    eventChannel.trySend(UiEvent.RequestPassword(required.format, false))
                } catch (wrongPassword: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = uri
                    pendingPasswordRequireSaveAs = requireSaveAs
                    eventChannel.trySend(
                        UiEvent.RequestPassword(
                            pendingPasswordFormat.ifBlank { "Office" },
                            true
                        )
                    )
                } catch (error: Throwable) {
                    pendingPasswordUri = null
                    toast(str(R.string.ed_open_fail, error.message ?: "?"), 6000)
                } finally {
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    fun previousFind() = moveFind(-1)

    fun previousProofreadIssue() = moveProofreadIssue(-1)

    fun quickPageNumbers() = op { s ->
        // Skip the insertion when the footer already holds a page field.
        if (s.meta.value.footer.contains("{PAGE}")) {
            toast(str(R.string.ed_page_numbers_added))
        } else {
            val batch = OpBatch()
            // The footer's content is the page-number field, as the footer editor's page chip writes it.
            batch.setFooterText("{PAGE}")
            val result = s.apply(batch)
            // A nonzero fourth status value means the footer edit was rejected.
            if (result.size >= 4 && result[3] != 0) {
                toast(str(R.string.ed_story_edit_rejected), 6000)
            } else {
                toast(str(R.string.ed_page_numbers_added))
            }
        }
    }

    /**
     * Returns the non-blank text chunks in chunk order from every area searchChunks returns,
     * unlike selectAll, which keeps only area 0.
     */
    suspend fun readAloudParagraphs(): List<ReadAloudParagraph> = opMutex.withLock {
        val s = session ?: return emptyList()
        // Enter read mode and hide the keyboard before extracting the text.
        invalidateFormatOps()
        _imageSel.value = null
        _uiState.update { it.copy(mode = EditorMode.READ, hasSelection = false) }
        eventChannel.trySend(UiEvent.HideKeyboard)
        // Collect the text chunks while still holding the op lock.
        val chunks = s.searchChunks()
        chunks
            .asSequence()
            .map { toReadAloudParagraph(it) }
            .filter { isReadAloudChunk(it) }
            .toList()
    }

    /**
     * Refused during a proofread review, whose preview is removed through undo.
     */
    fun redo() {
        if (_proofreadReview.value != null) return
        prepareHistoryNavigation()
        op { s ->
            _imageSel.value = null
            if (s.redo()) {
                syncSelectionFromNative(s)
            }
            refreshOverlays(s)
            eventChannel.trySend(UiEvent.RestartInput)
        }
    }

    /**
     * Removing a password that was never saved leaves the document clean.
     */
    fun removeDocumentPassword() {
        outputPassword = null
        protectionDirty = savedOutputPassword != null
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    /**
     * Renders on Dispatchers.IO into bmp, then calls onDone back on viewModelScope's main
     * dispatcher.
     */
    fun renderChartPreview(json: String, bmp: Bitmap, onDone: (Bitmap) -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { NativeBridge.renderChartPng(json, bmp) }
            onDone.invoke(bmp)
        }
    }

    /**
     * Runs outside opMutex. Without a session, onDone still runs with bmp untouched.
     */
    fun renderTile(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        scale: Float,
        bmp: Bitmap,
        onDone: Runnable
    ) {
        // Capture the current session before launching the render.
        val h = session
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                h?.let { NativeBridge.renderTile(it.handle, left, top, right, bottom, scale, bmp) }
            }
            onDone.run()
        }
    }

    /**
     * Refused in read mode, with no matches, or once the match limit was reached.
     */
    fun replaceAllFind() {
        if (_uiState.value.mode != EditorMode.EDIT) {
            toast(str(R.string.ed_find_edit_required))
            return
        }
        val matches = findMatches
        if (_findState.value.limitReached || matches.isEmpty()) return
        val replacement = _findState.value.replacement
        // The op works on this snapshot of the matches.
        op { s ->
            replaceAllFindAndSelect(matches, replacement, s, this)
        }
    }

    fun replaceCurrentFind() {
        if (_uiState.value.mode != EditorMode.EDIT) {
            toast(str(R.string.ed_find_edit_required))
            return
        }
        val m = findMatches.getOrNull(_findState.value.current) ?: return
        val replacement = _findState.value.replacement
        op { s ->
            replaceCurrentFindAndSelect(m, replacement, this, s)
        }
    }

    fun setMode(mode: EditorMode, caretHintX: Float = Float.NaN, caretHintY: Float = Float.NaN) {
        if (_uiState.value.mode == mode) return
        invalidateFormatOps()
        pendingBlankCaret = null
        _imageSel.value = null
        _tableSel.value = null
        _uiState.update { it.copy(mode = mode, showFormatPane = false) }
        if (mode == EditorMode.EDIT) {
            _caretRect.value = floatArrayOf()
            viewModelScope.launch {
                opMutex.withLock {
                    session?.let {
                        // A caret hint places the caret at that point on entering edit mode; the
                        // keyboard is requested after the lock is released.
                        if (!caretHintX.isNaN() && !caretHintY.isNaN()) {
                            val p = it.hitTest(caretHintX, caretHintY)
                            anchor = p; focus = p; composingStart = null
                            it.setSelection(p, p)
                            refreshOverlays(it)
                        }
                    }
                }
                eventChannel.trySend(UiEvent.RequestKeyboard)
            }
            toast(str(R.string.ed_edit_mode_toast), 2600)
        } else {
            // Leaving edit mode collapses the selection onto focus.
            op { anchor = focus; it.setSelection(focus, focus); refreshOverlays(it) }
            eventChannel.trySend(UiEvent.HideKeyboard)
        }
    }

    fun setSizePt(sizePt: Float) {
        runFmt(64, false, sizePt = sizePt)
    }

    /**
     * Alignment, borders and presets apply to the whole table. Fill, vertical alignment and repeat
     * header use the selection's scope, with a bare caret counting as its cell.
     */
    fun setTableAlignment(align: Int) {
        formatCurrentTable(3, align, TableSelectionScope.TABLE)
    }

    fun setTableBorders(enabled: Boolean) {
        formatCurrentTable(4, if (enabled) 1 else 0, TableSelectionScope.TABLE)
    }

    fun setTableCellFill(color: Int?) {
        formatCurrentTable(1, color ?: 0)
    }

    fun setTableRepeatHeader(repeat: Boolean) {
        formatCurrentTable(5, if (repeat) 1 else 0)
    }

    fun setTableVerticalAlign(align: Int) {
        formatCurrentTable(2, align)
    }

    fun setTag(tag: Int) {
        val (start, end) = selRange()
        formatOp("tag") { it.applyTag(start, end, tag) }
    }

    fun setView(view: DocViewMode) {
        if (_uiState.value.viewMode == view) return
        _uiState.update { it.copy(viewMode = view) }
        op {
            relayoutCurrent(it)
            refreshOverlays(it)
            // Print view starts fitted to the viewport width.
            if (view == DocViewMode.PRINT) eventChannel.trySend(UiEvent.FitWidth)
        }
    }

    /**
     * Records the width without relayout, unlike onViewportWidthChanged.
     */
    fun setViewportWidth(viewportWidth: Float) {
        this.viewportWidth = viewportWidth
    }

    fun setZoom(fit: Float) {
        _uiState.update { it.copy(zoom = Logger2.clamp(fit, 0.35f, 4f)) }
    }

    /** Metadata and text of the open document for smart actions; null when no session is open. */
    suspend fun smartDocumentContext(): SmartDocumentContext? = opMutex.withLock {
        val s = session ?: return@withLock null
        val meta = s.refreshMeta()
        val corpus = StringBuilder()
        for (chunk in s.searchChunks()) {
            // The text sample stops at 65536 characters: chunks are joined with newlines and the
            // last one is cut to what still fits.
            if (corpus.length >= 65536) break
            if (corpus.isNotEmpty()) corpus.append('\n')
            val remaining =
                65536 - corpus.length
            corpus.append(chunk.text.take(remaining))
        }
        SmartDocumentContext(
            family = SmartDocumentFamily.WRITER,
            title = _uiState.value.title,
            extension = when (meta.fmt) {
                1 -> "doc"
                2 -> "odt"
                3 -> "hwpx"
                4 -> "hwp"
                5 -> "txt"
                else -> saveExt()
            },
            fileSizeBytes = sourceSizeBytes,
            pageCount = meta.pageCount,
            wordCount = meta.words.coerceAtLeast(0),
            characterCount = meta.chars.coerceAtLeast(0),
            tableCount = meta.tableCount,
            legacy = meta.legacy,
            lossy = meta.lossy,
            hasPassword = hasDocumentPassword(),
            documentHasChanges = documentHasChanges(),
            textSample = corpus.toString(),
        )
    }

    suspend fun smartDocumentSnapshot(actionId: SmartActionId): SmartDocumentSnapshot? {
        opMutex.withLock {
            val currentSession = session ?: return null
            val ext = saveExt().lowercase(Locale.ROOT)
            val bytes = exportBytes(currentSession, ext)
            val rawName = _uiState.value.title
                .replace(Regex("[\\\\/:*?\"<>|]"), "_")
                .ifBlank { "document" }
            // Each snapshot goes into a fresh UUID-named folder under the cache, so its name can
            // repeat without clashing.
            val file = withContext(Dispatchers.IO) {
                val dir = File(getApplication<Application>().cacheDir, "smart-actions/${UUID.randomUUID()}")
                dir.mkdirs()
                File(dir, "$rawName.$ext").apply { writeBytes(bytes) }
            }
            return SmartDocumentSnapshot(
                absolutePath = file.absolutePath,
                displayName = "$rawName.$ext",
                mimeType = when (ext) {
                    "hwpx" -> "application/hwp+zip"
                    "odt" -> "application/vnd.oasis.opendocument.text"
                    "txt" -> "text/plain"
                    else -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                },
                family = SmartDocumentFamily.WRITER,
                extension = ext
            )
        }
    }

    /** 현재 선택 범위를 서식 대상으로 고정한다. */
    internal fun snapshotTextFormattingTarget(): TextFormattingTarget? =
        freezeTextFormattingTarget(anchor, focus)

    /** 맞춤법 검토를 시작한다. 읽기 모드로 바꾸고, 각 항목의 화면 영역을 계산한 뒤 첫 항목을 보여준다. */
    fun startProofreadReview(review: SpellcheckReviewSession) {
        val current = _proofreadReview.value
        // A review being applied or exported cannot be replaced; a loading or idle one can.
        if (current != null && (current.applying || current.exporting)) return
        invalidateFormatOps()
        proofreadPreviewApplied = false
        proofreadPreviewEverMutated = false
        // Recorded before any preview edit, so the dirty state can be restored when the review
        // ends.
        proofreadSourceWasDirty = documentHasChanges()
        _uiState.update { it.copy(mode = EditorMode.READ, ribbonOpen = false) }
        _caretRect.value = FloatArray(0)
        _selectionRects.value = FloatArray(0)
        _imageSel.value = null
        _tableSel.value = null
        eventChannel.trySend(UiEvent.HideKeyboard)
        _proofreadReview.value = ProofreadReviewState(review)
        viewModelScope.launch {
            try {
                val rects = opMutex.withLock {
                    val currentSession = session
                        ?: throw IllegalStateException("The document is no longer open.")
                    currentSession.rangeRects(review.issues.map { it.start to it.end })
                }
                // 영역을 얻지 못한 항목은 빈 영역으로 둔다.
                val geometry = review.issues.mapIndexed { index, issue ->
                    ProofreadIssueGeometry(issue, rects.getOrElse(index) { FloatArray(0) })
                }
                val state = _proofreadReview.value
                // 계산하는 사이 다른 검토로 바뀌었으면 결과를 버린다.
                if (state == null || state.review !== review) return@launch
                _proofreadReview.value = state.copy(geometries = geometry, activeIndex = 0, loading = false)
                revealProofreadIssue(0)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _proofreadReview.value = null
                proofreadPreviewApplied = false
                proofreadSourceWasDirty = false
                toast(e.message ?: str(R.string.ed_proofread_load_failed), 5200)
            }
        }
    }

    /** 목록 종류에 따라 줄 서식을 전환한다. */
    fun toggleList(kind: Int) {
        val (start, end) = selRange()
        formatOp("list-$kind", toggle = true) { applyToggleList(it, start, end, kind) }
    }

    fun toggleBold() = toggleFmt(1) { isBoldActive(it) }

    /**
     * Runs the quick bar's or selection bar's formatting command [kind]; none of the kinds takes a
     * [value] yet, so the bars pass null.
     */
    fun applyFormat(kind: FormatKind, value: Any? = null) = when (kind) {
        FormatKind.Bold -> toggleBold()
        FormatKind.Italic -> toggleItalic()
        FormatKind.Underline -> toggleUnderline()
        FormatKind.BulletList -> toggleList(1)
        FormatKind.NumberList -> toggleList(2)
        FormatKind.Outdent -> changeIndent(-1)
        FormatKind.Indent -> changeIndent(1)
    }

    fun toggleItalic() = toggleFmt(2) { isItalicActive(it) }

    fun toggleUnderline() = toggleFmt(4) { isUnderlineActive(it) }

    fun toggleStrike() = toggleFmt(8) { isStrikeActive(it) }

    /** 리본 표시 여부를 강제하거나 토글한다. */
    fun toggleRibbon(force: Boolean? = null) {
        val open = force ?: !_uiState.value.ribbonOpen
        if (open != _uiState.value.ribbonOpen) {
            _uiState.update { it.copy(ribbonOpen = open) }

            if (_uiState.value.mode == EditorMode.EDIT) {
                eventChannel.trySend(if (open) UiEvent.HideKeyboard else UiEvent.RequestKeyboard)
            }
        }
    }

    /** 현재 글자 크기에 sign 포인트를 더해 6~96pt 범위로 맞춘다. */
    fun stepSize(sign: Int) {
        // Example: 11.6 pt rounds to 12 and +1 gives 13; at 96 a further step stays at 96.
        setSizePt((Math.round(_selState.value.sizePt) + sign).coerceIn(6, 96).toFloat())
    }

    /** 전후 문맥을 돌려준다. */
    fun textBefore(n: Int): CharSequence {
        val s = textBeforeCache
        // Returns the last n characters of the cache.
        return if (s.length <= n) s else s.substring(s.length - n)
    }

    fun textAfter(n: Int): CharSequence {
        val s = textAfterCache
        return if (s.length <= n) s else s.substring(0, n)
    }

    /** 입력된 비밀번호로 보류 중인 문서를 다시 연다. */
    fun submitPassword(password: String) {
        pendingPasswordAutosavePath?.let {
            openAutosave(it, pendingPasswordAutosaveName, password)
            return
        }
        pendingPasswordUri?.let { openUri(it, password, pendingPasswordRequireSaveAs) }
    }

    private val nativeCaretCell = Rect()

    fun undo() {
        if (_proofreadReview.value != null) return
        prepareHistoryNavigation()
        op { session ->
            _imageSel.value = null
            if (session.undo()) syncSelectionFromNative(session)
            refreshOverlays(session)
            eventChannel.trySend(UiEvent.RestartInput)
        }
    }

    fun updateChartJson(pos: DocPosition, json: String) = op { applyUpdateChart(it, pos, json) }

    /**
     * Only a change of query, case or whole-word resets the current index and searches again;
     * editing the replacement keeps the matches.
     */
    fun updateFindReplace(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        val prev = _findState.value
        val searchChanged = query != prev.query || matchCase != prev.matchCase || wholeWord != prev.wholeWord
        _findState.value = prev.copy(
            open = true,
            query = query,
            replacement = replacement,
            matchCase = matchCase,
            wholeWord = wholeWord,
            current = if (searchChanged) -1 else prev.current,
        )
        if (searchChanged) refreshFindMatches()
    }

    companion object {
        /** [format] with [name] as its font: the pending typing step of the instance setFontName. */
        @JvmStatic
        @JvmName("setFontName")
        internal fun setFontName(name: String, format: PendingTypingFormat): PendingTypingFormat = format.copy(fontName = name)

        /** Whether [replacements] holds a replacement for [issue]: the issues an accept-all writes. */
        @JvmStatic
        fun matchesProofreadIssue(replacements: Map<String, String>, issue: SpellcheckReviewIssue): Boolean =
            replacements.containsKey(issue.id)

        // The selection's style flags each toggle reads, and the read-aloud steps, as steps the
        // Java mapping table (ConvertRouteFunction) runs.

        @JvmStatic
        fun isBoldActive(sel: SelectionState): Boolean = sel.bold

        @JvmStatic
        fun isItalicActive(sel: SelectionState): Boolean = sel.italic

        @JvmStatic
        fun isUnderlineActive(sel: SelectionState): Boolean = sel.underline

        @JvmStatic
        fun isStrikeActive(sel: SelectionState): Boolean = sel.strike

        /** A text chunk of the document as a read-aloud paragraph spanning its text. */
        @JvmStatic
        fun toReadAloudParagraph(chunk: WriterSearchChunk): ReadAloudParagraph = ReadAloudParagraph(
            start = chunk.base,
            end = chunk.base.copy(off = chunk.base.off + chunk.text.toByteArray(Charsets.UTF_8).size),
            text = chunk.text,
        )

        /** Whether a read-aloud paragraph has anything to speak (blank ones are skipped). */
        @JvmStatic
        fun isReadAloudChunk(paragraph: ReadAloudParagraph): Boolean = paragraph.text.isNotBlank()

        private fun deleteTableAt(batch: OpBatch, pos: DocPosition) {
            batch.deleteTable(pos)
        }

        private fun deleteTableColumnAt(batch: OpBatch, pos: DocPosition) {
            batch.deleteTableColumn(pos)
        }

        private fun deleteTableRowAt(batch: OpBatch, pos: DocPosition) {
            batch.deleteTableRow(pos)
        }
    }
}

private const val FMT_BOLD = 1

private const val FMT_ITALIC = 2

private const val FMT_UNDERLINE = 4

private const val FMT_STRIKE = 8

private const val FMT_COLOR = 16

private const val FMT_BG = 32

private const val FMT_SIZE = 64

private const val PARA_TAG_P = 0

private const val PARA_TAG_H1 = 1

private const val LIST_UNORDERED = 1

private const val MAX_OUTLINE_LEVEL = 3

private const val READ_ALOUD_MIN_CONTENT = 2

@Throws(IOException::class)
fun editorSourceFormatForOpen(bytes: ByteArray, displayName: String): EditorSourceFormat {
    val kind = bytes.inputStream().use { DocKind.sniff(it, displayName) }
    return when {
        "doc".equals(DocKind.extOf(displayName), ignoreCase = true) ||
            kind == DocKind.DOC || kind == DocKind.LEGACY_CFB -> EditorSourceFormat.LEGACY_DOC
        kind == DocKind.TXT -> EditorSourceFormat.TXT
        else -> EditorSourceFormat.DOCX
    }
}

/**
 * True only with a path, a DOCX or TXT format, and legacy preview mode off.
 */
fun canOverwriteEditorSource(
    originalPath: String?,
    format: EditorSourceFormat,
    legacyDocPreviewMode: Boolean = false,
): Boolean =
    originalPath != null && format in listOf(EditorSourceFormat.DOCX, EditorSourceFormat.TXT) &&
        !legacyDocPreviewMode

// Orders positions by area, footnote, top-level block, table row/column, inner block, then offset.
private fun compareDocPositions(a: DocPosition, b: DocPosition): Int {
    if (a.area != b.area) return a.area - b.area
    if (a.fnId != b.fnId) return a.fnId - b.fnId
    if (a.top != b.top) return a.top - b.top
    if (a.row != b.row) return a.row - b.row
    if (a.col != b.col) return a.col - b.col
    if (a.inner != b.inner) return a.inner - b.inner
    return a.off.compareTo(b.off)
}

/**
 * Ordered range from anchor and focus, or null when they are the same position.
 */
internal fun freezeTextFormattingTarget(
    anchor: DocPosition,
    focus: DocPosition,
): TextFormattingTarget? =
    when {
        compareDocPositions(anchor, focus) < 0 ->
            TextFormattingTarget(anchor, focus)
        compareDocPositions(anchor, focus) > 0 ->
            TextFormattingTarget(focus, anchor)
        else -> null
    }

// Wraps around to Int.MIN_VALUE after Int.MAX_VALUE.
internal fun nextDocumentRenderBase(current: Int): Int =
    if (current == Int.MAX_VALUE) Int.MIN_VALUE else current + 1

/** Loading while a document opens or waits for its password; ReadOnly when opened read-only. */
internal fun editorStateOf(ui: EditorUiState): EditorState = when {
    ui.loading || ui.passwordPromptVisible -> EditorState.Loading
    ui.readOnly -> EditorState.ReadOnly
    else -> EditorState.Ready
}

/** Edit mode is Edit; read mode is Reading in reflow view and Layout in print view. */
internal fun previewModeOf(ui: EditorUiState): PreviewMode = when {
    ui.mode == EditorMode.EDIT -> PreviewMode.Edit
    ui.viewMode == DocViewMode.REFLOW -> PreviewMode.Reading
    else -> PreviewMode.Layout
}
