package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.NativeBridge
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.WriterSearchMatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EditorViewModel(app: Application) : AndroidViewModel(app) {
    private var session: EditorSession? = null

    private val _uiState = MutableStateFlow(EditorUiState())

    private val _findState = MutableStateFlow(FindReplaceState())

    private var findMatches: List<WriterSearchMatch> = emptyList()

    private val _imageSel = MutableStateFlow<ImageSel?>(null)

    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    private val opMutex = Mutex()

    private var savedOutputPassword: String? = null

    private var outputPassword: String? = null

    private var protectionDirty = false

    fun quickPageNumbers() = op { s ->
        // Skip the insertion when the footer already holds a page field.
        if (s.meta.value.footer.contains("{PAGE}")) {
            toast(str(R.string.ed_page_numbers_added))
        } else {
            val batch = OpBatch()
            batch.setFooterText(str(R.string.ed_footer_page_numbers))
            val result = s.apply(batch)
            // A result with at least four entries and a nonzero fourth entry counts as a rejected
            // edit and gets a longer toast; shorter results count as success.
            if (result.size >= 4 && result[3] != 0) {
                toast(str(R.string.ed_story_edit_rejected), 6000)
            } else {
                toast(str(R.string.ed_page_numbers_added))
            }
        }
    }
    /**
     * Holding opMutex keeps this from interleaving with other editor ops.
     */
    suspend fun readAloudParagraphs(): List<ReadAloudParagraph> = opMutex.withLock {
        val s = session ?: return emptyList()
        // Enter read mode and hide the keyboard before extracting the text.
        invalidateFormatOps()
        _imageSel.value = null
        _uiState.update { it.copy(mode = EditorMode.READ, hasSelection = false) }
        // trySend never suspends while the lock is held; if the buffer is full the event is
        // dropped.
        eventChannel.trySend(UiEvent.HideKeyboard)
        // Collect the text chunks while still holding the op lock.
        val chunks = s.searchChunks()
        chunks
            .asSequence()
            .flatMap { chunk ->
                chunk.paragraphs.asSequence().mapIndexed { index, paragraph ->
                    ReadAloudParagraph(
                        page = chunk.page,
                        index = index,
                        text = paragraph.text,
                        pageStartIndex = chunk.paragraphStart,
                    )
                }
            }
            .filter { it.text.isNotBlank() }
            .toList()
    }
    fun redo() {
        // History navigation is blocked while a proofread review is open.
        if (_proofreadReview.value != null) return
        prepareHistoryNavigation()
        op { s ->
            _imageSel.value = null
            if (s.redo()) {
                syncSelectionFromNative(s)
            }
            refreshOverlays(s)
            eventChannel.trySend(UiEvent.RestartInput)
        }
    }
    fun removeDocumentPassword() {
        outputPassword = null
        // Marked dirty only if a password was saved before; removing one that was never saved
        // leaves nothing to rewrite.
        protectionDirty = savedOutputPassword != null
        rewriteRecoveryForProtection()
        updateEditStatus()
    }
    fun renderChartPreview(json: String, bmp: Bitmap, onDone: (Bitmap) -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { NativeBridge.renderChartPng(json, bmp) }
            // The callback runs after the IO render returns, back on the viewModelScope
            // dispatcher.
            onDone.invoke(bmp)
        }
    }
    fun renderTile(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        scale: Float,
        bmp: Bitmap,
        onDone: Runnable
    ) {
        // Capture the current session before launching the render.
        val h = session
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                h?.let { NativeBridge.renderTile(it.handle, left, top, right, bottom, scale, bmp) }
            }
            // onDone runs even when no session was captured, so the caller always gets its
            // callback.
            onDone.run()
        }
    }

    fun replaceAllFind() {
        if (_uiState.value.mode != EditorMode.EDIT) {
            toast(str(R.string.ed_find_edit_required))
            return
        }
        val matches = findMatches
        // Replace-all is skipped once the search has hit its limit.
        if (_findState.value.limitReached || matches.isEmpty()) return
        val replacement = _findState.value.replacement
        // The op works on this snapshot of the matches.
        op { s ->
            s.replaceAll(matches, replacement)
            refreshOverlays(s)
        }
    }
    fun replaceCurrentFind() {
        if (_uiState.value.mode != EditorMode.EDIT) {
            toast(str(R.string.ed_find_edit_required))
            return
        }
        // A stale or out-of-range current index makes this a no-op.
        val m = findMatches.getOrNull(_findState.value.current) ?: return
        val replacement = _findState.value.replacement
        op { s ->
            s.replaceMatch(m, replacement)
            refreshOverlays(s)
        }
    }
}
