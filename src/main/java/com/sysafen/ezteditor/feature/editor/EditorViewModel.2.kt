package com.sysafen.ezteditor.feature.editor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.OpBatch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel(app: Application) : AndroidViewModel(app) {

    internal val repository = DocumentRepository(app)
    internal var session: EditorSession? = null
    internal var docKey: String? = null
    private var srcExt: String? = null

    private val pipeJobs = ArrayList<Job>()
    private var autosaveJob: Job? = null
    private var breakUndoJob: Job? = null
    private var composeJob: Job? = null
    internal var metaJob: Job? = null
    private var findJob: Job? = null
    private var composeUpToReq = 0f
    private var viewportRelayoutJob: Job? = null

    // Serialises document operations so they can't interleave.
    internal val opMutex = Mutex()

    internal val _layoutInfo = MutableStateFlow(LayoutInfo.EMPTY)
    internal val _caretRect = MutableStateFlow(floatArrayOf())

    internal val _selectionRects = MutableStateFlow(floatArrayOf())
    internal val _imageSel = MutableStateFlow<ImageSel?>(null)
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    internal var anchor: DocPosition? = null
    internal var focus: DocPosition? = null
    internal var composingStart: DocPosition? = null

    private fun applyProofreadPreview(
        previous: ProofreadReviewState,
        requested: ProofreadReviewState,
        revealIndex: Int?
    ) {
        // Show the loading flag at once, before the mutex is taken, so the UI reflects the request
        // while earlier document operations finish.
        _proofreadReview.value = requested.copy(loading = true)
        viewModelScope.launch {
            try {
                val geometries = opMutex.withLock {
                    val current = session ?: throw IllegalStateException("The document is no longer open.")
                    rebuildProofreadPreview(current, requested)
                }
                // A newer request may have replaced this review while the rebuild ran; a stale
                // result is dropped rather than overwriting it.
                if (_proofreadReview.value?.review == requested.review) {
                    _proofreadReview.value = requested.copy(geometries = geometries, loading = false)
                    if (revealIndex != null) {
                        revealProofreadIssue(revealIndex)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope is neither toasted nor rolled back
                // as a failure.
                throw e
            } catch (e: Throwable) {
                // Rebuild the previous state's geometry so the preview stays consistent.
                val restored = runCatching {
                    opMutex.withLock {
                        val current = session ?: throw IllegalStateException("The document is no longer open.")
                        rebuildProofreadPreview(current, previous)
                    }
                }.getOrNull()
                // The rollback is also skipped if another request has since taken over.
                if (_proofreadReview.value?.review == requested.review) {
                    _proofreadReview.value = previous.copy(
                        geometries = restored ?: previous.geometries,
                        loading = false
                    )
                }
                // Falls back to a generic message when the exception has none.
                toast(e.message ?: str(R.string.ed_proofread_load_failed), 5200)
            }
        }
    }

    // Start index of each (x, y, width, height) rect in a flat array.
    private fun asRectOffsets(fs: FloatArray): IntProgression = (0 until fs.size) step 4

    /**
     * Counts a surrogate pair as one, so "a😀" has length 3 but gives 2.
     */
    private fun codePointCount(text: String): Int = text.codePointCount(0, text.length)

    private fun autosavePathOrNull(): String? =
        repository.autosaveFile(docKey, srcExt).takeIf { it.exists() }?.absolutePath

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
        composeUpToReq = 0f
        // The session is closed only after every job that might touch it is cancelled.
        session?.close()
        session = null
    }

    private suspend fun commitImageGeometry(
        session: EditorSession,
        sel: ImageSel,
        rect: FloatArray,
        moved: Boolean
    ) {
        val info = _layoutInfo.value
        // The page is picked by the rect's vertical centre; a moved image uses its new rect
        // instead.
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
        // Moving an image into a different area is refused, leaving the document unchanged.
        if (target.area != sel.pos.area) return
        val batch = OpBatch()
        batch.setImageGeometry(
            sel.pos, target,
            fitted[0] - info.pageX(page), fitted[1] - info.pageTop(page),
            fitted[2], fitted[3]
        )
        val applied = session.apply(batch)
        // An empty result or a zero first entry means nothing changed, so the selection state is
        // left as is.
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
}
