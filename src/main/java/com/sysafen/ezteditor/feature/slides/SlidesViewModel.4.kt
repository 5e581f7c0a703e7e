package com.sysafen.ezteditor.feature.slides

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SlidesViewModel : ViewModel() {

    private var session: SlidesSession? = null
    private val opMutex = Mutex()   // serializes engine calls

    private val _uiState = MutableStateFlow(SlidesUiState(loading = true))
    private val _selection = MutableStateFlow<ShapeSel?>(null)

    private val _findState = MutableStateFlow(FindReplaceState())
    private var findJob: Job? = null
    private var findMatches: List<SlideSearchMatch> = emptyList()

    private lateinit var sourceFormat: SlidesSourceFormat
    private lateinit var srcExt: String

    private val eventChannel = Channel<SlUiEvent>(capacity = Channel.BUFFERED)

    suspend fun openTextEditInner(s: SlidesSession, slideIdx: Int, shapeId: Int, selectAll: Boolean = false) {
        val info = s.shapeInfo(slideIdx, shapeId) ?: return
        if (!info.hasText) return
        // Fewer than five values means no usable geometry; only the first four are sent.
        val r = s.shapeRect(slideIdx, shapeId); if (r.size < 5) return
        val txt = s.shapeText(slideIdx, shapeId)
        selectAfter(s, slideIdx, shapeId)
        eventChannel.trySend(
            SlUiEvent.OpenTextEdit(slideIdx, shapeId, txt, floatArrayOf(r[0], r[1], r[2], r[3]),
                if (info.sizePt > 0f) info.sizePt else 18f, info.align, info.bold, info.italic, info.font, selectAll)
        )
    }

    private fun recentExt(): String =
        if (sourceFormat == SlidesSourceFormat.LEGACY_PPT) sourceFormat.recentExt else srcExt

    // Debounces, then collects the matches for the open find bar's current query.
    fun refreshFindMatches() {
        val f = _findState.value
        if (!f.open) return
        // Cancelled before the empty-query branch so a pending search cannot overwrite the cleared
        // state.
        findJob?.cancel()
        if (f.query.isEmpty()) {
            findMatches = emptyList()
            _findState.update { it.copy(matchCount = 0, current = -1, status = "", indexing = false, indexingLimited = false) }
            return
        }
        findJob = viewModelScope.launch {
            // Debounce: a new call within 120 ms cancels this job before it searches.
            delay(120)
            _findState.update { it.copy(indexing = true) }
            // Only the engine read holds opMutex; filtering runs unlocked so other engine calls
            // are not blocked.
            val chunks = opMutex.withLock { session?.searchChunks().orEmpty() }
            val matches = withContext(Dispatchers.Default) { filterMatches(chunks, f) }
            // The query or options may have changed, or the bar may have closed, while the search
            // ran, so stale results are dropped instead of overwriting newer state.
            val stillSame = _findState.value.let { g ->
                g.open && g.query == f.query && g.matchCase == f.matchCase && g.wholeWord == f.wholeWord
            }
            if (!stillSame) return@launch
            findMatches = matches
            // Keeps the previous position when it still fits, e.g. current 7 with 3 matches
            // becomes 2, and -1 becomes 0.
            val current = if (matches.isEmpty()) -1 else _findState.value.current.coerceIn(0, matches.lastIndex)
            _findState.update {
                it.copy(
                    indexing = false,
                    matchCount = matches.size,
                    current = current,
                    status = matchLabel(matches.getOrNull(current)),
                    indexingLimited = matches.size >= 20000,
                )
            }
            if (current >= 0) selectFindMatch(current)
        }
    }

    private suspend fun refreshNotesFlag(s: SlidesSession, slideIdx: Int) {
        val has = s.notes(slideIdx).isNotEmpty()
        _uiState.update { it.copy(hasNotes = has) }
    }

    suspend fun refreshSelection(s: SlidesSession) {
        val sel = _selection.value ?: return
        val r = s.shapeRect(sel.slideIdx, sel.shapeId)
        val info = s.shapeInfo(sel.slideIdx, sel.shapeId)
        _selection.value = if (r.size >= 5 && info != null) {
            ShapeSel(sel.slideIdx, sel.shapeId, floatArrayOf(r[0], r[1], r[2], r[3]), r[4], info)
        } else null
    }

}
