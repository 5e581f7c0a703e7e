package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.WriterSearchMatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EditorViewModel : androidx.lifecycle.ViewModel() {
    internal val opMutex = Mutex()
    internal var session: EditorSession? = null

    @Volatile
    internal var dirtyRange: FloatArray? = null

    @Volatile
    internal var forceFullDirtyNextGeneration = false

    internal val _findState = MutableStateFlow(FindReplaceState())
    private var findJob: Job? = null
    private var findMatches: List<WriterSearchMatch> = emptyList()
    private var proofreadPreviewApplied = false
    private var proofreadPreviewEverMutated = false

    private suspend fun rebuildProofreadPreview(
        s: EditorSession,
        state: ProofreadReviewState,
    ): List<ProofreadIssueGeometry> {
        // Undo any earlier preview first so the new replacements are applied to the unpreviewed
        // text.
        rollbackProofreadPreview(s)
        val replacements = acceptedProofreadReplacements(state)
        if (replacements.isNotEmpty()) {
            // Starts a separate undo group so that the undo() below reverts only this batch.
            s.breakUndoGroup()
            val batch = OpBatch()
            state.review.issues
                .asSequence()
                .filter { replacements.containsKey(it.id) }
                .toList()
                // Apply from the last issue to the first.
                .sortedWith { a, b -> compareDocPositions(b.start, a.start) }
                .forEach { issue ->
                    batch.replaceText(issue.start, issue.end, replacements.getValue(issue.id))
                }
            // Replacements can be spread across the whole document, so a partial dirty range would
            // miss some of them.
            forceFullDirtyNextGeneration = true
            val result = s.apply(batch)
            // The first result slot is nonzero when the batch applied, and the fourth slot holds
            // the code of any rejected op.
            val applied = result.isNotEmpty() && result[0] != 0
            val rejectedOp = result.getOrNull(3)?.takeIf { it != 0 }
            if (applied && rejectedOp == null) {
                proofreadPreviewApplied = true
                proofreadPreviewEverMutated = true
            } else {
                // A batch that applied with a rejected op is undone, so a partial preview never
                // stays in the document.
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

    internal fun refreshFindMatches() {
        val current = _findState.value
        if (!current.open) return
        findJob?.cancel()
        if (current.query.isEmpty()) {
            findMatches = emptyList()
            _findState.update {
                it.copy(count = 0, current = -1, preview = "", tooMany = false, searching = false)
            }
            return
        }
        findJob = viewModelScope.launch {
            // Debounce: each new call cancels the job above, so only the last query within 120 ms
            // runs a search.
            delay(120)
            _findState.update { it.copy(searching = true) }
            // Only the chunk snapshot is taken under the lock. Matching runs on Default without
            // holding it.
            val chunks = opMutex.withLock { session?.searchChunks().orEmpty() }
            val matches = withContext(Dispatchers.Default) {
                findMatchesIn(chunks, current)
            }
            // Drop results if the panel closed or the query or options changed during the search.
            val latest = _findState.value
            if (!latest.open ||
                latest.query != current.query ||
                latest.matchCase != current.matchCase ||
                latest.wholeWord != current.wholeWord
            ) return@launch
            findMatches = matches
            // Keep the current index in range, e.g. current 7 with 5 matches becomes 4.
            val nextIndex = when {
                matches.isEmpty() -> -1
                else -> latest.current.coerceIn(0, matches.lastIndex)
            }
            _findState.update {
                val selected = matches.getOrNull(nextIndex)
                it.copy(
                    count = matches.size,
                    current = nextIndex,
                    preview = selected?.preview.orEmpty(),
                    tooMany = matches.size >= 20000,
                    searching = false,
                )
            }
            if (nextIndex >= 0) selectFindMatch(nextIndex)
        }
    }

}
