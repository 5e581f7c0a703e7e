package com.sysafen.ezteditor.feature.editor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.SelectionState
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel(
    application: Application,
) : AndroidViewModel(application) {

    /** Currently open session (null until a document is opened). */
    private var session: EditorSession? = null
    private var outputPassword: String? = null

    /**
     * Selection endpoints (document positions).
     * composingStart is the start of an active IME composition (null if none).
     */
    private var anchor: DocPosition? = null
    private var focus: DocPosition? = null
    private var composingStart: DocPosition? = null

    /** Serializes document operations so they cannot interleave. */
    private lateinit var opMutex: Mutex

    // ---------- Observable UI state ----------
    private lateinit var _uiState: MutableStateFlow<EditorUiState>
    lateinit var uiState: StateFlow<EditorUiState>; private set

    /** Selection + undo/redo observer feed. */
    private lateinit var _selState: MutableStateFlow<SelectionState>
    val selState: StateFlow<SelectionState> get() = _selState

    lateinit var documentFonts: StateFlow<List<String>>; private set
    lateinit var fontRevision: StateFlow<Long>; private set

    private lateinit var _layoutInfo: MutableStateFlow<LayoutInfo>
    lateinit var layoutInfo: StateFlow<LayoutInfo>; private set

    lateinit var printPageCount: StateFlow<Int>; private set

    lateinit var generation: StateFlow<Int>; private set
    lateinit var editStatus: StateFlow<DocumentEditStatus>; private set

    /** Find / Replace state. */
    lateinit var findState: StateFlow<FindReplaceState>; private set

    private lateinit var _caretRect: MutableStateFlow<FloatArray>
    lateinit var caretRect: StateFlow<FloatArray>; private set

    /** Selection highlight rectangles. */
    private lateinit var _selectionRects: MutableStateFlow<FloatArray>
    lateinit var selectionRects: StateFlow<FloatArray>; private set

    /** Image selection (null when none). */
    private lateinit var _imageSel: MutableStateFlow<ImageSel?>
    lateinit var imageSel: StateFlow<ImageSel?>; private set
    /** Table the caret/cell selection is in (null when outside any table). */
    lateinit var tableSel: StateFlow<TableSel?>; private set
    private lateinit var _proofreadReview: MutableStateFlow<ProofreadReviewState?>
    lateinit var proofreadReview: StateFlow<ProofreadReviewState?>; private set

    lateinit var events: Flow<UiEvent>; private set
    private lateinit var eventChannel: Channel<UiEvent>

    /** Last viewport width reported by the view — basis for fit-to-width zoom. */
    var viewportWidth: Float = 0f
        private set

    var displayDensity: Float = 0f
        private set

    /** Doc-space rectangle that the next paint must rebuild. */
    @Volatile var dirtyRange: FloatArray? = null
        private set

    fun finishProofreadReview() {
        val state = _proofreadReview.value ?: return
        // Returns while a load, apply or export is in progress, so a second tap cannot start an
        // overlapping export.
        if (state.loading || state.applying || state.exporting) return
        val accepted = state.review.issues
            .filter { state.decision(it.id) == ProofreadDecision.ACCEPTED }
            .associateBy({ it.id }, { state.replacement(it) })
        // At least one accepted issue is required before exporting.
        if (accepted.isEmpty()) {
            toast(str(R.string.ed_proofread_accept_one))
            return
        }
        // Marked exporting before the coroutine starts, so repeated calls stop at the guard above.
        _proofreadReview.value = state.copy(exporting = true)
        viewModelScope.launch {
            try {
                val output = SpellcheckReviewExporter(getApplication<Application>())
                    .export(state.review, accepted)
                // The review was closed or replaced while exporting.
                if (_proofreadReview.value?.review !== state.review) return@launch
                // The preview rollback and source restore run under the operation lock, so no
                // other document operation can run between them.
                opMutex.withLock {
                    val session = session ?: throw IllegalStateException("The document is no longer open.")
                    rollbackProofreadPreview(session)
                    restoreProofreadSourceState(session)
                }
                // The review is cleared only after the rollback succeeded. A failure leaves it
                // open through the catch below.
                _proofreadReview.value = null
                eventChannel.trySend(UiEvent.OpenSmartActionOutput(output))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Clears only the exporting flag so the user can retry. If the review was closed
                // meanwhile, the state stays null.
                _proofreadReview.update { it?.copy(exporting = false) }
                toast(e.message ?: str(R.string.ed_proofread_export_failed), 5600)
            }
        }
    }

    fun fitWidth() {
        // curPage is 1-based. Coercing keeps page 0 or an unset page on the first page.
        val pageWidth = _layoutInfo.value.pageWidth((_uiState.value.curPage - 1).coerceAtLeast(0))
        // Skips zooming when there is no layout yet, which avoids dividing by zero. For example, a
        // viewport of 1096 and a page of 540 give (1096 - 16) / 540 = 2.0.
        if (pageWidth > 0f) {
            // Leaves a small horizontal margin around the page.
            setZoom((viewportWidth - 16f) / pageWidth)
        }
    }

    fun hasDocumentPassword(): Boolean = outputPassword != null

    fun hasRedo(): Boolean = _selState.value.canRedo

    fun hasUndo(): Boolean = _selState.value.canUndo

    suspend fun highlightReadAloudParagraph(paragraph: ReadAloudParagraph): FloatArray = opMutex.withLock {
        // With no open document it returns an empty array and changes nothing.
        val session = session ?: return@withLock FloatArray(0)
        anchor = paragraph.start
        val end = paragraph.end
        focus = end
        // Any pending IME composition is dropped so the highlight replaces it.
        composingStart = null
        session.setSelection(anchor, end)
        val rects = session.selectionRects()
        // An empty caret rectangle hides the caret while the paragraph highlight is shown.
        _caretRect.value = FloatArray(0)
        _selectionRects.value = rects
        rects
    }

    fun ignoreProofreadIssue() {
        decideProofreadIssue(ProofreadDecision.IGNORED)
    }

    fun imageDelete() {
        // Does nothing when no image is selected. The selection is captured at call time.
        val sel = _imageSel.value ?: return
        op { session -> session.deleteImage(sel) }
    }

    fun imageFlip(axis: Int) {
        val sel = _imageSel.value ?: return
        op { session -> session.flipImage(sel, axis) }
    }
}
