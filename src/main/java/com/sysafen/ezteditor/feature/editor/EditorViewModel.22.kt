package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EditorViewModel(app: Application) : AndroidViewModel(app) {
    internal val repository = DocumentRepository.from(app)
    /**
     * Serialises session work; a save holds it across export, write and post-save bookkeeping.
     */
    internal val opMutex = Mutex()
    /** Records the session generation that was last written to the source. */
    private val saveFence = SavedGenerationFence()
    private var autosaveJob: Job? = null
    internal var sourceUri: String? = null
    private var srcExt: String? = null
    /** Optional output-only password. */
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false
    private var sourcePasswordProtected = false
    private var srcReadOnly = false
    /** Original source format. */
    private var sourceFormat: EditorSourceFormat? = null
    private var exitAfterSaveRequested = false
    var session: EditorSession? = null; private set
    var pendingBlankCaret: BlankCaretTarget? = null
    internal val _selectionRects = MutableStateFlow<FloatArray?>(null)
    internal val _tableSel = MutableStateFlow<TableSel?>(null)
    private var tableSelectionScope: TableSelectionScope? = null
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    var docKey: String? = null
    internal val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    internal var composingStart: DocPosition? = null
    internal var anchor: DocPosition? = null
    internal var focus: DocPosition? = null

    private var displayDensity = 1f

    fun saveExt(): String? {
        // A password-protected output is always written as docx.
        if (outputPassword != null && srcExt != "docx") return "docx"
        return srcExt
    }

    fun selectProofreadIssue(index: Int) {
        val review = _proofreadReview.value ?: return
        if (review.applying || review.exporting || review.geometries.isEmpty()) return
        // Clamps into range. With three issues, 5 becomes 2 and -1 becomes 0.
        val bounded = index.coerceIn(0, review.geometries.lastIndex)
        _proofreadReview.value = review.copy(activeIndex = bounded)
        revealProofreadIssue(bounded)
    }

    /** Save: write back to the source uri when possible, else Save As. */
    fun saveCurrent(exitAfterSave: Boolean = false) {
        if (_proofreadReview.value != null) return
        // The flag is sticky: a plain save afterwards never clears it.
        if (exitAfterSave) exitAfterSaveRequested = true
        val uriStr = sourceUri
        val meta = session?.meta?.value
        val ext = saveExt()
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
        // Cancels a pending autosave so it doesn't run alongside this explicit write.
        autosaveJob?.cancel()
        viewModelScope.launch {
            opMutex.withLock {
                // The session can be gone by the time the lock is acquired; then nothing is
                // written.
                val live = session ?: return@launch
                runCatching {
                    val bytes = exportBytes(live, ext)
                    // An empty export counts as a failure. The source is never overwritten with
                    // zero bytes, and the user falls through to Save As.
                    check(bytes.isNotEmpty()) { "empty" }
                    repository.writeUri(Uri.parse(uriStr), bytes)
                    bytes
                }.onSuccess { bytes ->
                    saveFence.markSaved(live.generation.value.toInt())
                    // Protection state now matches what was written, so the password no longer
                    // counts as a pending change.
                    sourcePasswordProtected = outputPassword != null
                    savedOutputPassword = outputPassword
                    protectionDirty = false
                    updateEditStatus()
                    val recovery = savedRecovery(bytes, ext)
                    val title = live.meta.value.title
                    toast(str(R.string.ed_saved, title))
                    repository.touchRecent(uriStr, live.meta.value.title, recovery, ext, false, docKey)
                    repository.saveLastSession(docKey, live.meta.value.title, false)
                    eventChannel.trySend(UiEvent.SaveCompleted)
                    // Exit fires only after a successful save. The flag is cleared so later saves
                    // don't exit. On failure it stays set for the Save As that follows.
                    if (exitAfterSaveRequested) {
                        exitAfterSaveRequested = false
                        eventChannel.trySend(UiEvent.ExitReady)
                    }
                }.onFailure {
                    toast(str(R.string.ed_save_fail, it.message ?: "?"), 6_000)
                    eventChannel.trySend(UiEvent.RequestSaveAs)
                }
            }
        }
    }

    // ---- selection model ---------------------------------------------------
    fun selectTableScope(scope: TableSelectionScope) {
        // Without an active table selection this is a no-op, and the scope is not recorded.
        val current = _tableSel.value ?: return
        tableSelectionScope = scope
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
            // The enum ordinal is sent, so reordering the enum constants changes what the session
            // receives.
            op { s -> s.selectTableScope(scope.ordinal) }
        }
    }

    fun setLineSpacing(multiple: Float) {
        val (start, end) = selRange()
        formatOp("line-spacing") { s -> s.setLineSpacing(start, end, multiple) }
    }

    fun setAlign(alignment: Int) {
        val (start, end) = selRange()
        formatOp("align") { s -> s.setAlign(start, end, alignment) }
    }

    /** Set font name on the target or selection, and on the pending typing format. */
    internal fun setFontName(name: String, target: TextFormattingTarget? = null) {
        // An explicit target wins over the selection. With neither, only the pending typing format
        // changes.
        val range = target?.let { Pair(it.start, it.end) }
            ?: if (hasRange()) selRange() else null
        updatePendingTyping { it.copy(fontName = name) }
        val (start, end) = range ?: return
        op { s -> s.setFontName(start, end, name) }
    }

    fun setDisplayDensity(density: Float) {
        displayDensity = density
    }

    fun setDocumentPassword(password: String) {
        outputPassword = password
        // Dirty only while the password differs from the last saved one. Setting it back to the
        // saved value clears the flag.
        protectionDirty = password != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    // ---- header/footer/footnote edits ---------------------------------------
    fun setHeaderText(text: String) = op { s -> s.setHeaderText(text) }

    fun setFooterText(text: String) = op { s -> s.setFooterText(text) }

    fun setFootnoteText(ordinal: Int, text: String) =
        op { s -> s.setFootnoteText(ordinal, text) }

}
