package com.sysafen.ezteditor.feature.editor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.LayoutInfo
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel(
    app: Application,
) : AndroidViewModel(app) {

    private var pendingBlankCaret: BlankCaretTarget? = null
    private var session: EditorSession? = null

    private val opMutex = Mutex()
    private val _uiState = MutableStateFlow(EditorUiState())
    private val _layoutInfo = MutableStateFlow(LayoutInfo())
    private val _findState = MutableStateFlow(FindReplaceState())
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    private var tableSelectionScope: TableSelectionScope = TableSelectionScope.CARET

    private var viewportWidth = 0f
    private var displayDensity = 1f
    private var viewportRelayoutJob: Job? = null

    fun onLongPressAt(x: Float, y: Float) {
        if (_uiState.value.mode != EditorMode.EDIT) return
        invalidateFormatOps()
        pendingBlankCaret = null
        op { selectWordAt(it, x, y) }
    }

    fun onProofreadTap(x: Float, y: Float): Boolean {
        val review = _proofreadReview.value ?: return false
        // While the review is loading, applying or exporting, the tap is still reported as
        // handled, so it does not reach the editor.
        if (review.loading || review.applying || review.exporting) return true
        // Hit-test the issue rectangles with a touch tolerance scaled by display density.
        val scale = displayDensity.coerceAtLeast(0.5f)
        // The tolerance shrinks as density grows, e.g. density 2 gives 3.5, and the 0.5 floor caps
        // it at 14.
        val tolerance = 7f / scale
        // Each issue's rects hold groups of left, top, width and height, starting at the offsets
        // from asRectOffsets.
        val index = review.geometries.indexOfFirst { issue ->
            asRectOffsets(issue.rects).any { o ->
                x >= issue.rects[o] - tolerance &&
                    x <= issue.rects[o] + issue.rects[o + 2] + tolerance &&
                    y >= issue.rects[o + 1] - tolerance &&
                    y <= issue.rects[o + 1] + issue.rects[o + 3] + tolerance
            }
        }
        if (index >= 0) selectProofreadIssue(index)
        // Any tap during a review counts as handled, even one that hits no issue.
        return true
    }

    fun onScroll(dx: Float, dy: Float) {
        // Page counter from scroll position (print mode)
        val st = _uiState.value
        if (st.viewMode == DocViewMode.PRINT) {
            val li = _layoutInfo.value
            // Current page is the one under the vertical center of the viewport
            val centerDoc = (dx + dy / 2f) / st.zoom - 12f
            // The page count is floored at 1 so the range stays valid when no pages exist yet.
            val pg = (li.pageIndexAt(centerDoc) + 1).coerceIn(1, li.totalPages.coerceAtLeast(1))
            // Only a changed page number is written to the state.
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
        _findState.update { it.copy(visible = true) }
        refreshFindMatches()
    }

    fun onTapAt(x: Float, y: Float) {
        if (_uiState.value.mode != EditorMode.EDIT) return
        invalidateFormatOps()
        // A plain tap always sets table selection back to the caret.
        tableSelectionScope = TableSelectionScope.CARET
        if (_uiState.value.ribbonOpen) toggleRibbon(false)
        op { tapAtBlock(x, y, this) }
    }

    fun onViewportWidthChanged(viewportWidth: Float) {
        // Non-positive and sub-pixel width changes are ignored, but the width is stored in every
        // view mode.
        if (viewportWidth <= 0f || abs(viewportWidth - this.viewportWidth) < 1f) return
        this.viewportWidth = viewportWidth
        if (_uiState.value.viewMode != DocViewMode.REFLOW) return
        // A new width cancels the pending relayout, so only the last change in a burst runs.
        viewportRelayoutJob?.cancel()
        viewportRelayoutJob = viewModelScope.launch {
            delay(32) // debounce rapid width changes
            // The relayout holds opMutex so it does not interleave with other work under the same
            // lock.
            opMutex.withLock {
                val eng = session ?: return@withLock
                relayoutCurrent(eng)
                refreshOverlays(eng)
            }
        }
    }
}
