package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.newDocumentKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EditorViewModel(
    private val repository: DocumentRepository,
) : ViewModel() {

    private var session: EditorSession? = null

    // Document identity.
    private var sourceUri: String? = null
    private var sourceFormat: EditorSourceFormat? = null
    private var sourceSizeBytes: Long = 0L
    private var sourcePasswordProtected: Boolean = false
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty: Boolean = false
    private var srcExt: String? = null

    private val opMutex = Mutex()

    private val _uiState = MutableStateFlow(EditorUiState())

    private val _fontRevision = MutableStateFlow(0L)

    private var tableSelectionScope: TableSelectionScope = TableSelectionScope.CARET

    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    var pendingBlankCaret: BlankCaretTarget? = null

    /**
     * **새 문서**: 새 세션을 만들고, 제목이 비어 있지 않으면 제목을 적용한 뒤 fresh 세션으로 채택한다.
     * [ext] 가 "odt"/"txt"/"hwpx" 면 최근 문서 목록에 올린다.
     */
    fun newDoc(ext: String, title: String?) {
        viewModelScope.launch {
            opMutex.withLock {
                // The engine call runs on Dispatchers.Default while opMutex is held, so other
                // queued edits wait until the new session is adopted.
                val newSession = withContext(Dispatchers.Default) { repository.newDocument() }
                // 제목 적용 실패는 무시한다.
                val programTitle = title?.trim().orEmpty()
                if (programTitle.isNotEmpty()) {
                    // A failed title edit is swallowed, and the document still opens without that
                    // title.
                    runCatching {
                        val b = OpBatch()
                        b.setTitle(programTitle)
                        newSession.apply(b)
                    }
                }

                sourceUri = null
                sourceFormat = EditorSourceFormat.UNSAVED
                sourceSizeBytes = 0L
                sourcePasswordProtected = false
                outputPassword = null
                savedOutputPassword = null
                protectionDirty = false

                val key = newDocumentKey("doc")
                adoptSession(newSession, key, EditorMode.EDIT, fresh = true)
                if (ext == "odt" || ext == "txt" || ext == "hwpx") {
                    srcExt = ext
                    // sourceUri is always null here because it was cleared above.
                    repository.touchRecent(
                        sourceUri,
                        newSession.meta.value.title,
                        autosavePathOrNull(),
                        srcExt,
                    )
                }
            }
        }
    }

    fun nextFind() = moveFind(+1)

    fun nextProofreadIssue() = moveProofreadIssue(+1)

    override fun onCleared() {
        // The session is closed before the ViewModel's own teardown.
        closeSession()
        super.onCleared()
    }

    fun onDoubleTapAt(pageX: Float, pageY: Float) {
        invalidateFormatOps()
        pendingBlankCaret = null
        op { s ->
            // 차트·이미지·단어 선택은 EDIT 모드에서만 반응한다.
            val isEdit = _uiState.value.mode == EditorMode.EDIT
            val hit = s.zoneAt(pageX, pageY)
            when (hit.kind) {
                // 머리말
                1 ->
                    eventChannel.trySend(UiEvent.OpenHeaderFooterSheet(isFooter = false, currentText = s.meta.value.header))
                // 꼬리말
                2 ->
                    eventChannel.trySend(UiEvent.OpenHeaderFooterSheet(isFooter = true, currentText = s.meta.value.footer))
                // 각주
                3 -> {
                    val currentText = readFootnoteText(s, hit.fnId)
                    // trySend never suspends: if the buffered channel is full, the event is
                    // dropped.
                    eventChannel.trySend(UiEvent.OpenFootnoteSheet(fnId = hit.fnId, currentText = currentText))
                }
                // 체크박스 토글
                4 -> {
                    // Checkbox toggling, like header, footer and footnote sheets, reacts in every
                    // mode, not just EDIT.
                    val b = OpBatch().also { it.toggleCheckAt(hit.pos) }
                    s.apply(b)
                }
                // 차트
                5 -> if (isEdit) {
                    val chartJson = s.chartJsonAt(hit.pos)
                    // An empty JSON string opens no sheet.
                    if (chartJson.isNotEmpty()) {
                        eventChannel.trySend(UiEvent.OpenChartEditSheet(hit.pos, chartJson))
                    }
                }
                // 이미지
                6 -> if (isEdit) {
                    selectImage(s, hit)
                }
                else ->
                    if (isEdit) {
                        selectWordAt(s, pageX, pageY)
                    }
            }
        }
    }

    /**
     * 외부 폰트가 바뀐 뒤 호출된다: 열린 세션이 있으면 폰트를 갱신(fontsChanged)하고 재레이아웃과 오버레이를
     * 다시 구한 다음, fontRevision 을 올린다.
     */
    fun onExternalFontsChanged() {
        viewModelScope.launch {
            opMutex.withLock {
                session?.let { s ->
                    s.fontsChanged()
                    relayoutCurrent(s)
                    refreshOverlays(s)
                }
            }
            // The revision is bumped after the lock is released, and even when no session is open,
            // so observers always see a font change.
            _fontRevision.value = _fontRevision.value + 1
        }
    }

    fun onHandleDrag(isHead: Boolean, pageX: Float, pageY: Float) {
        invalidateFormatOps()
        pendingBlankCaret = null
        // Dragging a selection handle returns table selection to caret scope before the drag is
        // applied.
        tableSelectionScope = TableSelectionScope.CARET
        op { s ->
            s.dragSelectionHandle(isHead, pageX, pageY)
            refreshOverlays(s)
        }
    }

}
