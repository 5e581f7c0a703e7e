package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.SelectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel : ViewModel() {

    /** Repository used to persist recents / autosaves. */
    private val repository: DocumentRepository = DocumentRepository()
    /** The live editing session, once a document is opened. */
    var session: EditorSession? = null
    var sourceUri: String? = null
    private var srcExt: String? = null
    private var docKey: String = ""

    /** Mutex that serializes operations on the session. */
    private val opMutex = Mutex()
    /**
     * Selection anchor/focus in document coordinates.
     * When anchor == focus the selection is collapsed (just a caret).
     */
    private var anchor: DocPosition = DocPosition(0, 0, 0)
    private var focus: DocPosition = DocPosition(0, 0, 0)
    private var composingStart: DocPosition? = null
    private val _selState = MutableStateFlow(SelectionState())
    private var nativeSelectionState: SelectionState? = null
    private var pendingTypingFormat: PendingTypingFormat? = null
    /** Document-wide edit generation. */
    private val generation: StateFlow<Int> = MutableStateFlow(0)
    private val saveFence = SavedGenerationFence()
    private var protectionDirty = false
    private var autosaveJob: Job? = null
    private var exitAfterSaveRequested = false
    /** Find/replace sheet state. */
    private val _findState = MutableStateFlow(FindReplaceState())
    /** Active find-in-document search job, cancelled when find/replace closes. */
    private var findJob: Job? = null
    /** Caret rectangle; empty when none is shown. */
    internal val _caretRect = MutableStateFlow(FloatArray(0))
    /** Selection highlight rectangles; empty when nothing is selected. */
    private val _selectionRects = MutableStateFlow(FloatArray(0))
    /** The selected image, or null when none is selected. */
    private val _imageSel = MutableStateFlow<ImageSel?>(null)
    /** Current proofreading review/export state. */
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)
    /** One-shot UI events for the editor screen. */
    val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    fun clearFormatting() {
        // With no range there is nothing to edit, so the cleared format is held for the next typed
        // text and reflected in the toolbar state.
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

    fun changeIndent(delta: Int) {
        op { s ->
            val r = selRange()
            val b = OpBatch()
            b.changeIndent(r.first, r.second, delta)
            s.apply(b)
        }
    }

    fun clearBg() {
        runFmt(32, false, color = 0)
    }

    fun clearImageSel() {
        _imageSel.value = null
    }

    /** Collapses the selection onto its focus and clears the caret and selection overlays. */
    suspend fun clearReadAloudHighlight() {
        // Runs under opMutex so the collapse cannot interleave with an edit that moves anchor or
        // focus.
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

    fun copySelection(onText: (String) -> Unit) {
        op { s ->
            val text = s.selectedText()
            if (text.isNotEmpty()) {
                onText(text)
            }
        }
    }

    fun cutSelection(onText: (String) -> Unit) {
        op { s ->
            val text = s.selectedText()
            if (hasRange()) {
                val r = selRange()
                val start = r.first
                val b = OpBatch()
                b.deleteRange(start, r.second)
                s.apply(b)
                // After the delete the caret collapses onto the start of the removed range, since
                // the old end no longer exists.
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

    fun cycleProofreadSuggestion() {
        val review = _proofreadReview.value ?: return
        val issue = review.activeIssue ?: return
        // Cycling needs at least two choices and is ignored while the review is being applied or
        // exported.
        if (issue.choices.size < 2 || review.applying || review.exporting) return
        // If the current replacement is not among the choices, indexOf gives -1 and cycling starts
        // from the first choice, so the next pick is the second.
        val current = issue.choices.indexOf(review.replacement(issue)).takeIf { it >= 0 } ?: 0
        // Wraps around: with 3 choices and current index 2, (2 + 1) % 3 = 0 selects the first
        // choice again.
        val next = issue.choices[(current + 1) % issue.choices.size]
        val updatedReview = review.copy(replacements = review.replacements + (issue.id to next))
        // An accepted issue is already in the document, so the new choice is re-applied as a
        // preview; otherwise only the review state changes.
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
        // searching is reset here because the cancelled job is stopped.
        _findState.update { it.copy(open = false, searching = false) }
    }

    fun documentHasChanges(): Boolean =
        saveFence.documentHasChanges(session?.generation?.value ?: 0) || protectionDirty

    /** Discards unsaved changes and signals that the editor may exit. */
    fun discardChangesForExit() {
        exitAfterSaveRequested = false
        // Cancelled first so a pending autosave cannot write the changes being discarded.
        autosaveJob?.cancel()
        viewModelScope.launch {
            // A failed discard is ignored so that exiting is never blocked.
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
            // Sent last, so the screen exits only after recents and the last session are updated.
            eventChannel.trySend(UiEvent.ExitReady)
        }
    }
}
