package com.sysafen.ezteditor.feature.editor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.WriterSearchMatch
import com.sysafen.ezteditor.core.engine.ZoneHit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * ViewModel của trình soạn thảo.
 *
 * Giữ trạng thái editor (anchor/focus, composing, ảnh và bảng đang chọn...);
 * các thao tác trên phiên soạn thảo chạy qua [op].
 */
class EditorViewModel(application: Application) : AndroidViewModel(application) {

    var session: EditorSession? = null
        private set
    internal val _caretRect = MutableStateFlow(FloatArray(0))
    internal val _selectionRects = MutableStateFlow(FloatArray(0))
    internal val _imageSel = MutableStateFlow<ImageSel?>(null)
    internal val _tableSel = MutableStateFlow<TableSel?>(null)
    internal val _layoutInfo = MutableStateFlow(LayoutInfo())
    private val selectionRects: StateFlow<FloatArray> get() = _selectionRects
    internal val eventChannel: Channel<UiEvent> = Channel(Channel.BUFFERED)

    internal var anchor: DocPosition = DocPosition(0, 0)
    internal var focus: DocPosition = DocPosition(0, 0)
    private var composingStart: DocPosition? = null
    private var composeJob: Job? = null
    private var composeUpToReq = 0f
    private var breakUndoJob: Job? = null
    private var pendingBlankCaret: BlankCaretTarget? = null
    private var tableSelectionScope: TableSelectionScope? = null
    private var findMatches: List<WriterSearchMatch> = emptyList()

    private fun scheduleBreakUndo() {
        // Each call restarts the 700 ms timer, so the undo group breaks only after 700 ms with no
        // further call.
        breakUndoJob?.cancel()
        breakUndoJob = viewModelScope.launch {
            delay(700)
            session?.breakUndoGroup()
        }
    }

    /**
     * Returns the earlier position first whichever way the selection was made.
     */
    private fun selRange(): Pair<DocPosition, DocPosition> = if (comparePos(anchor, focus) <= 0) Pair(anchor, focus) else Pair(focus, anchor)

    private fun selectFindMatch(index: Int) = op { s ->
        val match = findMatches.getOrNull(index) ?: return@op
        anchor = match.start
        focus = match.end
        _imageSel.value = null
        s.setSelection(anchor, focus)
        refreshOverlays(s)
        // trySend does not suspend; if the channel buffer is full the event is dropped.
        eventChannel.trySend(UiEvent.RevealFindMatch(_selectionRects.value))
    }

    /** Chọn ảnh: đặt selection phủ ảnh và cập nhật khung ảnh đang chọn. */
    private suspend fun selectImage(s: EditorSession, h: ZoneHit) {
        pendingBlankCaret = null
        _tableSel.value = null
        val pos = h.pos
        val end = pos.copy(off = pos.off + 3)
        anchor = pos
        focus = end
        composingStart = null
        s.setSelection(pos, end)
        // Lấy khung ảnh từ các rect của selection trên trang chứa ảnh.
        val rects = s.selectionRects()
        // Fewer than four values means no full rect, so _imageSel is not set here and keeps its
        // previous value.
        if (rects.size >= 4) {
            val ivRectIdx = imageRectOffsetForPage(rects, h.pageIdx)
            _imageSel.value = ImageSel(
                pos = pos,
                rect = floatArrayOf(rects[ivRectIdx], rects[ivRectIdx + 1], rects[ivRectIdx + 2], rects[ivRectIdx + 3]),
                isBlock = h.kind == 5,
                ratio = if (rects[ivRectIdx + 2] > 1f) rects[ivRectIdx + 3] / rects[ivRectIdx + 2] else 0.66f,
            )
        }
        _caretRect.value = FloatArray(0) // ẩn caret trong lúc chọn ảnh
        _selectionRects.value = FloatArray(0) // ẩn selection tô nền
    }

    private suspend fun selectWordAt(s: EditorSession, docX: Float, docY: Float) {
        tableSelectionScope = TableSelectionScope.CARET
        _imageSel.value = null
        _tableSel.value = null
        val p = s.hitTest(docX, docY)
        val (start, end) = s.wordAt(p)
        anchor = start
        focus = end
        composingStart = null
        s.setSelection(start, end)
        refreshOverlays(s)
    }

    private fun setFontNameLambda(name: String, f: PendingTypingFormat): PendingTypingFormat = f.copy(fontName = name)

    private fun startComposeLoop() {
        // At most one compose loop runs; later calls return while it is active.
        if (composeJob?.isActive == true) return
        val s = session ?: return
        composeJob = viewModelScope.launch {
            var more = true
            // Stops when composeMore returns false or throws, since runCatching maps a failure to
            // false, or when the layout is no longer partial.
            while (more && _layoutInfo.value.partial) {
                more = runCatching { s.composeMore(12) }.getOrDefault(false)
            }
            composeUpToReq = 0f
            runCatching { s.refreshMeta() }
        }
    }

    internal fun str(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)
}
