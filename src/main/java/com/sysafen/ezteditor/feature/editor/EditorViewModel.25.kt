package com.sysafen.ezteditor.feature.editor

import android.graphics.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.FindReplaceState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class EditorViewModel @Inject constructor(
    private val documentRepository: DocumentRepository,
    private val sessionBridge: EditorSessionBridge,
) : ViewModel() {

    private val _documentInfo = MutableStateFlow<DocumentInfo?>(null)
    /** 当前文档信息。 */
    val documentInfo: StateFlow<DocumentInfo?> = _documentInfo.asStateFlow()

    private val _findState = MutableStateFlow(FindReplaceState())

    private val _imageSel = MutableStateFlow<ImageSel?>(null)

    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)

    lateinit var session: EditorSession

    private val nativeCaretCell = Rect()

    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    fun undo() {
        // Undo is ignored while a proofread review is open.
        if (_proofreadReview.value != null) return
        prepareHistoryNavigation()
        op { session ->
            _imageSel.value = null
            // Selection is re-read from the session only when undo reports a change. The image
            // selection is cleared, and overlays and input are refreshed, even when nothing was
            // undone.
            if (session.undo()) syncSelectionFromNative(session)
            refreshOverlays(session)
            eventChannel.trySend(UiEvent.RestartInput)
        }
    }

    fun updateChartJson(pos: DocPosition, json: String) = op { it.updateChartJson(pos, json) }

    fun updateFindReplace(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        val prev = _findState.value
        // Only query, case and whole-word changes count. Editing the replacement alone keeps the
        // current match index and skips refreshing matches.
        val searchChanged = query != prev.query || matchCase != prev.matchCase || wholeWord != prev.wholeWord
        _findState.value = prev.copy(
            visible = true,
            query = query,
            replacement = replacement,
            matchCase = matchCase,
            wholeWord = wholeWord,
            current = if (searchChanged) -1 else prev.current,
        )
        if (searchChanged) refreshFindMatches()
    }

}

class EditorViewModelFactory(
    private val documentRepository: DocumentRepository,
    private val sessionBridge: EditorSessionBridge,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // require throws IllegalArgumentException for any class not assignable from
        // EditorViewModel, so the unchecked cast below only runs for this type.
        require(modelClass.isAssignableFrom(EditorViewModel::class.java)) {
            "Unknown ViewModel class: ${modelClass.name}"
        }

        return EditorViewModel(documentRepository, sessionBridge) as T
    }
}
