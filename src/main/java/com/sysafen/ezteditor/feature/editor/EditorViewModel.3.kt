package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.OpBatch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EditorViewModel : androidx.lifecycle.ViewModel() {
    private val formatOps = OperationCoalescer<EditorFormatOp>()
    private var formatEpoch: Int = 0
    private var pendingBlankCaret: BlankCaretTarget? = null
    private var session: EditorSession? = null
    private val _layoutInfo = MutableStateFlow(LayoutInfo(emptyArray(), emptyArray(), 0f))

    /** Selected table context, or null. */
    private val _tableSel = MutableStateFlow<TableSel?>(null)

    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    /** Records a decision for the active proofread issue and moves on to the next pending one. */
    private fun decideProofreadIssue(decision: ProofreadDecision) {
        val review = _proofreadReview.value ?: return
        if (review.loading || review.applying || review.exporting) return
        val issue = review.activeIssue ?: return
        if (decision == ProofreadDecision.ACCEPTED && review.replacement(issue).isBlank()) {
            toast(str(R.string.ed_proofread_no_suggestion))
            return
        }
        val decided = review.copy(decisions = review.decisions + (issue.id to decision))
        val nextIndex = nextPendingIndex(decided, review.activeIndex)
        // When no issue is still pending, the active index stays put and null is passed on as the
        // next index.
        applyProofreadPreview(review, decided.copy(activeIndex = nextIndex ?: review.activeIndex), nextIndex)
    }

    /** Runs a table edit at the selected table's position, then resyncs selection and overlays. */
    private fun editCurrentTable(build: OpBatch.(DocPosition) -> Unit) {
        val sel = _tableSel.value ?: return
        pendingBlankCaret = null
        op { session ->
            val b = OpBatch(); build.invoke(b, sel.pos)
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
            // The undo group is broken only after a real change has been resynced.
            session.breakUndoGroup()
        }
    }

    // Password applied to docx exports, if set.
    private var outputPassword: String? = null

    private val opMutex = Mutex()

    /** Exports the document in the given format; docx output is wrapped with the output password when one is set. */
    private suspend fun exportBytes(session: EditorSession, format: String): ByteArray {
        val raw = when (format) {
            "docx" -> session.exportDocx()
            "odt" -> session.exportOdt()
            "txt" -> session.exportTxt()
            "hwpx" -> session.exportHwpx()
            "pdf" -> session.exportPdf()
            else -> session.exportDocx()
        }
        // The password is read once, so the value checked is the value used.
        val pw = outputPassword
        // An unrecognised format yields docx bytes, but only the literal "docx" format is wrapped.
        if (format == "docx" && pw != null) {
            return withContext(Dispatchers.Default) { uds.varyDocxSidecars(raw, uds.RSCTEXT_OFF, pw) }
        }
        return raw
    }

    // Scales a [left, top, width, height] rect down to fit the page and clamps it inside the page.
    private fun fitImageRectToPage(rect: FloatArray, page: Int): FloatArray {
        val info = _layoutInfo.value
        val pageX = info.pageX(page)
        val pageTop = info.pageTop(page)
        // The floors keep the divisors below positive even for a zero-sized page.
        val pageWidth = info.pageWidth(page).coerceAtLeast(24f)
        val pageHeight = info.pageHeight(page).coerceAtLeast(16f)
        val width = rect[2].coerceAtLeast(24f)
        val height = rect[3].coerceAtLeast(16f)
        // For example, a 600x800 page and a 1200x400 rect give scale min(1, 0.5, 2) = 0.5, so the
        // fitted size is 600x200 and x is clamped to exactly pageX.
        val scale = minOf(1f, pageWidth / width, pageHeight / height)
        val fittedWidth = (width * scale).coerceAtLeast(minOf(24f, pageWidth))
        val fittedHeight = (height * scale).coerceAtLeast(minOf(16f, pageHeight))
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
        editCurrentTable { pos -> formatTable(pos, target.nativeScope, property, value) }
    }

    /**
     * Queues a formatting operation under [key] and drains that key's queue under [opMutex].
     * Operations queued in an older format epoch are skipped.
     */
    private fun formatOp(key: String, toggle: Boolean, block: suspend (EditorSession) -> Unit) {
        // The op records the epoch current at queue time. An epoch change before it runs makes it
        // a no-op.
        val op = EditorFormatOp(formatEpoch, block)
        // A drain loop is launched only when the coalescer accepts the offer as a new run for this
        // key. Otherwise the op is left with the coalescer and no second loop starts.
        if (if (toggle) !formatOps.offerToggle(key, op) else !formatOps.offerLatest(key, op)) return
        viewModelScope.launch {
            try {
                do {
                    val next = formatOps.take(key)
                    if (next != null) {
                        try {
                            opMutex.withLock {
                                // The epoch is checked inside the lock, so a change that happens
                                // while the op waits for the mutex still drops it.
                                if (next.epoch == formatEpoch) {
                                    val current = session
                                    if (current != null) next.block(current)
                                }
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown rather than shown as a toast, so cancelling
                            // viewModelScope stops the loop.
                            throw e
                        } catch (e: Throwable) {
                            // Other failures are only shown to the user, and the loop goes on with
                            // the key's next op.
                            toast(e.message ?: "Formatting failed", 5000)
                        }
                    }
                } while (!formatOps.finishIfIdle(key))
            } catch (e: Throwable) {
                // The key is released before rethrowing, so a cancelled or failed drain does not
                // leave it held.
                formatOps.release(key)
                throw e
            }
        }
    }

    private companion object {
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
