package com.sysafen.ezteditor.feature.editor

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.newDocumentKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel(application: Application) : androidx.lifecycle.AndroidViewModel(application) {
    var session: EditorSession? = null
        private set

    /** Serializes operations that replace the live session. */
    private val opMutex = Mutex()

    /** Originating file URI, or null for a fresh (demo) document. */
    private var sourceUri: String? = null
    private var sourceFormat: EditorSourceFormat = EditorSourceFormat.UNSAVED
    private var sourceSizeBytes: Long = 0
    private var sourcePasswordProtected: Boolean = false
    /** Password for the saved output, or null. */
    private var outputPassword: String? = null

    private var savedOutputPassword: String? = null
    private var protectionDirty: Boolean = false

    /** Selection anchor/focus. */
    var anchor: DocPosition = DocPosition(3, 0, 0, 0, 0, 0, 0)
    var focus: DocPosition = DocPosition(3, 0, 0, 0, 0, 0, 0)

    /** Current table selection, or null. */
    private val _tableSel = MutableStateFlow<TableSel?>(null)

    /** Start of the current composing sequence, or null. */
    var composingStart: DocPosition? = null

    var pendingBlankCaret: BlankCaretTarget? = null

    private var breakUndoJob: Job? = null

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
                        // Only replacements of earlier issues in the same block shift this one.
                        // The issue itself adds nothing, and so does any replacement that ends
                        // after this issue's start.
                        if (other.id == issue.id || !sameProofreadBlock(other.start, issue.start) || other.end.off > issue.start.off) return@sumOf 0
                        // The shift is counted in code points. Replacing a 3-long span with 5 code
                        // points moves later starts by +2.
                        codePointCount(replacement) - (other.end.off - other.start.off)
                    }
                val start = issue.start.copy(off = issue.start.off + delta)
                // A replaced issue ends where its replacement text ends. Otherwise its original
                // end moves by the same shift.
                val end =
                    replacements[issue.id]?.let { replacement ->
                        start.copy(off = start.off + codePointCount(replacement))
                    } ?: issue.end.copy(off = issue.end.off + delta)
                Pair(start, end)
            }
        val rects = live.rangeRects(ranges)
        // Rects match issues by index, and an issue with no measured rects gets an empty array.
        return state.review.issues.mapIndexed { index, issue ->
            ProofreadIssueGeometry(issue, rects.getOrElse(index) { FloatArray(0) })
        }
    }

    /** Reads footnote [index] by selecting into it, then restores the previous selection. */
    private suspend fun readFootnoteText(live: EditorSession, index: Int): String {
        val position = DocPosition(3, index, 0, off = 0)
        live.setSelection(position, position)
        val parts = live.textAround(0, 64 * 1024)
        // The text is the third part, or empty when fewer than three parts come back.
        val text = if (parts.size >= 3) parts[2] else ""
        // Restores the user's selection, which reading moved into the footnote.
        live.setSelection(anchor, focus)
        refreshOverlays(live)
        return text
    }

    private fun openDemo() {
        // Holding opMutex keeps this from interleaving with another operation that replaces the
        // session.
        viewModelScope.launch { opMutex.withLock {
            val demo = withContext(Dispatchers.Default) { loadDemoSession() }
            // A failed title update does not stop the demo from opening.
            runCatching { demo.apply(OpBatch().apply { setTitle(str(R.string.ed_demo_title)) }) }
            // Every source and password field is reset, so nothing from the previous document
            // carries over.
            sourceUri = null; sourceFormat = EditorSourceFormat.UNSAVED; sourceSizeBytes = 0; sourcePasswordProtected = false
            outputPassword = null; savedOutputPassword = null; protectionDirty = false
            adoptSession(demo, newDocumentKey("doc"))
        } }
    }

}
