package com.sysafen.ezteditor.feature.editor;

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.SelectionState
import com.sysafen.ezteditor.core.engine.WriterSearchMatch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel : androidx.lifecycle.ViewModel() {
    private val _uiState = MutableStateFlow(EditorUiState())
    private val _selState = MutableStateFlow(SelectionState())
    private val _layoutInfo = MutableStateFlow(LayoutInfo())
    private val _findState = MutableStateFlow(FindReplaceState())
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)
    private var nativeSelectionState = SelectionState()
    private var findMatches = emptyList<WriterSearchMatch>()
    private var pendingBlankCaret: BlankCaretTarget? = null
    private val formatOps = OperationCoalescer<EditorFormatOp>(viewModelScope)
    private var pendingTypingFormat: PendingTypingFormat? = null
    private var formatEpoch = 0
    private var session: EditorSession? = null
    private val opMutex = Mutex()
    private var composingStart: DocPosition? = null
    private var anchor = DocPosition(0, 0, 0, 0, 0, 0, 0)
    private var focus = DocPosition(0, 0, 0, 0, 0, 0, 0)

    private fun invalidateFormatOps(): Unit {
        formatEpoch++
        formatOps.clearPending()
        pendingTypingFormat = null
        _selState.value = nativeSelectionState
    }

    private fun moveFind(direction: Int): Unit {
        val total = findMatches.size
        if (total == 0) return
        // Adding total keeps the sum non-negative when stepping back, and a negative current
        // counts as 0. With 5 matches, current 4 and +1 wraps to 0; current -1 and -1 gives 4.
        val next = (total + _findState.value.current.coerceAtLeast(0) + direction) % total
        _findState.update {
            it.copy(current = next, activeMatch = findMatches[next].preview)
        }
        selectFindMatch(next)
    }

    private fun moveProofreadIssue(direction: Int): Unit {
        val review = _proofreadReview.value ?: return
        val size = review.geometries.size
        if (size == 0) return
        // Adding size before the modulo keeps a backward step from index 0 on the last issue.
        selectProofreadIssue((review.activeIndex + direction + size) % size)
    }

    private fun nextPendingIndex(review: ProofreadReviewState, activeIndex: Int): Int? {
        if (review.geometries.isEmpty()) return null
        // Starts just after activeIndex and wraps, so activeIndex itself is checked last; null
        // when nothing is PENDING.
        for (offset in 1..review.geometries.size) {
            val index = (activeIndex + offset) % review.geometries.size
            if (review.decision(review.geometries[index].issue.id) == ProofreadDecision.PENDING) return index
        }
        return null
    }

    private fun hasRange(): Boolean = comparePos(anchor, focus) != 0

    /** Joins the paragraph at [at] with the previous one and puts the caret at the join point. */
    private suspend fun mergeBack(s: EditorSession, at: DocPosition): Unit {
        val prev: DocPosition = when {
            at.inner > 0 -> at.copy(inner = at.inner - 1, offset = 0)
            // Inner index 0 has no previous sibling, so there is nothing to merge into.
            at.inner == 0 -> return
            at.top > 0 -> at.copy(top = at.top - 1, offset = 0)
            else -> return
        }
        // Selection moves to the previous paragraph first so textAround reads that paragraph's
        // text.
        s.setSelection(prev, prev)
        val around = s.textAround(0, 1048576)
        // Offsets count UTF-8 bytes, not chars, so a two-byte "é" adds 2. Falls back to 0 when
        // fewer than three parts come back.
        val prevLen = if (around.size >= 3) around[2].toByteArray(Charsets.UTF_8).size else 0
        val batch = OpBatch()
        batch.mergeWithPrevious(at)
        s.apply(batch)
        // The caret lands where the previous paragraph's old text ends, which is the join point.
        anchor = prev.copy(offset = prevLen)
        focus = anchor
        s.setSelection(anchor, anchor)
        refreshOverlays(s)
    }

    /** Image rects are packed as 4 floats each; returns the offset of the rect on the page nearest [page]. */
    private fun imageRectOffsetForPage(imageRects: FloatArray, page: Int): Int {
        // With fewer than two rects there is no choice to make, and a negative page is not
        // searched.
        if (imageRects.size < 8 || page < 0) return 0
        val layout = _layoutInfo.value
        val images = imageRects.size / 4
        var best = 0
        var bestDistance = Int.MAX_VALUE
        for (index in 0 until images) {
            val baseOffset = index * 4
            val imagePage = layout.pageIndexAt(imageRects[baseOffset + 1])
            val distance = if (imagePage >= page) imagePage - page else page - imagePage
            // Strict < keeps the earliest rect on ties.
            if (distance < bestDistance) {
                best = baseOffset
                bestDistance = distance
            }
        }
        return best
    }

    internal fun onSelState(v: SelectionState): Unit {
        nativeSelectionState = v
        // A pending typing format overlays the native state. The raw value is kept so invalidation
        // can restore it.
        _selState.value = pendingTypingFormat?.reflect(v) ?: v
        _uiState.update {
            it.copy(canUndo = v.canUndo, canRedo = v.canRedo)
        }
        updateEditStatus()
    }

    private fun op(p: suspend (EditorSession) -> Unit): Unit {
        viewModelScope.launch {
            try {
                // The mutex serializes document operations. The lambda is skipped when there is no
                // session.
                opMutex.withLock {
                    val s = session ?: return@launch
                    p(s)
                }
            } catch (e: CancellationException) {
                // Rethrown so scope cancellation is not shown as a failure toast.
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
        // Holds paragraphBreaks + 1 positions. With 2 breaks and base inner 3, splits happen at
        // inner 3 and 4 and the caret goes to inner 5, offset 0.
        val splitAt = buildList(target.paragraphBreaks + 1) {
            var cursor = target.base
            add(cursor)
            repeat(target.paragraphBreaks) {
                cursor = if (cursor.inner >= 0) {
                    cursor.copy(inner = cursor.inner + 1, offset = 0)
                } else {
                    cursor.copy(top = cursor.top + 1, offset = 0)
                }
                add(cursor)
            }
        }
        for (position in splitAt.take(target.paragraphBreaks)) batch.splitParagraph(position)
        val insertion = splitAt.last()
        s.apply(batch)
        // Cleared only after apply returns, so a throwing apply leaves the target pending.
        pendingBlankCaret = null
        anchor = insertion
        focus = insertion
        composingStart = null
        s.setSelection(insertion, insertion)
    }
}
