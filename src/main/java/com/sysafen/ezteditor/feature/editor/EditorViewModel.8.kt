package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.LayoutInfo
import com.sysafen.ezteditor.core.engine.OpBatch
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Owns the active document session and exposes editor state as flows.
 */
class EditorViewModel(
    private val fontPicker: (LogFont, Continuation<LogFont?>) -> Unit) : ViewModel() {
    private val _uiState = MutableStateFlow(EditorUiState())
    val uiState: StateFlow<EditorUiState> = _uiState
    private val _layoutInfo = MutableStateFlow(LayoutInfo(0f,0f,-1,0))
    val layoutInfo: StateFlow<LayoutInfo> = _layoutInfo
    private val _caretRect = MutableStateFlow(FloatArray(0))
    /** Caret rect reported by the session. */
    val caretRect: StateFlow<FloatArray> = _caretRect
    private val _selectionRects = MutableStateFlow(FloatArray(0))
    /** Packed selection rects reported by the session. */
    val selectionRects: StateFlow<FloatArray> = _selectionRects
    private val _imageSel = MutableStateFlow<ImageSel?>(null)
    /** Selected image overlay (null when no image is selected). */
    val imageSel: StateFlow<ImageSel?> = _imageSel
    private val _tableSel = MutableStateFlow<TableSel?>(null)
    val tableSel: StateFlow<TableSel?> = _tableSel
    private var tableSelectionScope = TableSelectionScope.CELL

    var session: EditorSession? = null
    internal lateinit var anchor: DocPosition
    internal lateinit var focus: DocPosition

    var textBeforeCache: String? = null
    var textAfterCache: String? = null
    private lateinit var draftUndoForBreak: DraftUndo
    private var breakAttempted = false
    var composingStart: DocPosition? = null
    private var viewportWidth  = 0f
    private var displayDensity = 1f

    // Continuous compose-up-to-request: the larger boundary only ever grows.
    private var composeUpToReq = 0f

    private data class PendingTypingFormat(
        val bold: Boolean,
        val italic: Boolean,
        val underline: Boolean,
        val strike: Boolean,
        val color: Int,
        val bg: Int,
        val sizePt: Float,
        val fontName: String,
    )

    private var pendingTypingFormat: PendingTypingFormat? = null

    /** Recomputes the image, caret, selection and table overlays and the cached text around the caret. */
    private suspend fun refreshOverlays(s: EditorSession) {
        val cur = _imageSel.value
        // With an image selected, caret, selection and table overlays are cleared, and the text
        // caches are left as they were.
        if (cur != null) {
            val src = s.selectionRects()
            if (src.size >= 4) {
                val rectOffset = imageRectOffsetForPage(src, _layoutInfo.value.pageIndexAt(cur.rect[1]))
                val x = src[rectOffset]; val y = src[rectOffset + 1]
                val w = src[rectOffset + 2]; val h = src[rectOffset + 3]
                _imageSel.value = cur.copy(
                    rect = floatArrayOf(x, y, w, h),
                    aspect = if (w > 1f) h / w else cur.aspect)
            }
            _tableSel.value = null
            _caretRect.value = floatArrayOf()
            _selectionRects.value = floatArrayOf()
            return
        }

        val focusCaret = s.caretRect()
        _caretRect.value = focusCaret
        _selectionRects.value = s.selectionRects()
        val context = s.tableContext()
        if (context == null) {
            // Leaving a table resets the scope to CARET, which gives an empty active highlight.
            tableSelectionScope = TableSelectionScope.CARET
            _tableSel.value = null
        } else {
            val cell = s.tableSelectionRects(focus, 0)
            val row = s.tableSelectionRects(focus, 1)
            val column = s.tableSelectionRects(focus, 2)
            val table = s.tableSelectionRects(focus, 3)
            val active = when (tableSelectionScope) {
                TableSelectionScope.CARET -> floatArrayOf()
                TableSelectionScope.CELL -> cell
                TableSelectionScope.ROW -> row
                TableSelectionScope.COLUMN -> column
                TableSelectionScope.TABLE -> table
            }
            // The caret array may hold fewer than 4 floats, so at most one rect is copied.
            val focusRectCount = minOf(4, focusCaret.size)
            val focusRect = focusCaret.copyOfRange(0, focusRectCount)
            _tableSel.value = TableSel(focus, context, focusRect, tableSelectionScope, active, cell, row, column, table)
        }
        val text = s.textAround(64, 64)
        // Caches stay unchanged unless before, middle and after are all returned.
        if (text.size >= 3) { textBeforeCache = text[0]; textAfterCache = text[2] }
    }

    private suspend fun relayoutCurrent(s: EditorSession): LayoutInfo {
        return if (_uiState.value.viewMode == DocViewMode.REFLOW) {
            // Reflow width is in density-independent units. Density is floored at 0.5 and width at
            // 240. For example, 1080 / 2.7 gives 400, and 400 / 2.0 gives 240.
            s.relayout(1, (viewportWidth / displayDensity.coerceAtLeast(0.5f)).coerceAtLeast(240f))
        } else {
            s.relayout(0, 0f)
        }
    }

    /** Replaces the composing span, or else the selection, with [text]. */
    private suspend fun replaceComposing(s: EditorSession, text: String, delivered: Boolean) {
        materializeBlankCaret(s)
        _imageSel.value = null

        // Newlines in composing text are inserted as spaces.
        if (text.contains('\n')) {
            // The recursion runs one level only, because the replaced text has no '\n' left.
            replaceComposing(s, text.replace('\n', ' '), delivered); return
        }

        val (a, b) = selRange()
        val replStart = composingStart ?: a
        // While a composing span is open, the replacement runs from its start to the caret and
        // ignores the selection end.
        val replEnd   = if (composingStart != null) focus else b
        val batch     = OpBatch()
        batch.replaceText(replStart, replEnd, text)
        // Offsets count UTF-8 bytes, not chars. Typing "é" at off 10 puts the caret at 12, because
        // "é" takes 2 bytes.
        val newOff    = replStart.off + text.toByteArray(Charsets.UTF_8).size
        val newPos    = replStart.copy(off = newOff)
        pendingTypingFormat?.let { fmt ->
            if (text.isNotEmpty()) {
                // Style bits are bold 1, italic 2, underline 4 and strike 8, so bold with
                // underline gives 5.
                var b = 0; if (fmt.bold) b = b or 1; if (fmt.italic) b = b or 2
                if (fmt.underline) b = b or 4; if (fmt.strike) b = b or 8
                batch.applyRunFmt(replStart, newPos, 127, b, fmt.color, fmt.bg, fmt.sizePt)
                batch.setRunFont(replStart, newPos, fmt.fontName)
            }
        }
        s.apply(batch)
        anchor = newPos; focus = newPos
        // The start is kept only for undelivered text, so the next update replaces the same span
        // again.
        composingStart = if (delivered) null else replStart
        s.setSelection(newPos, newPos)
        refreshOverlays(s)
        // A break undo is scheduled only after text is delivered.
        if (delivered) scheduleBreakUndo()
    }
    /** Asks the session to compose up to [req] when it lies beyond the last request. */
    private fun requestComposeUpTo(req: Float) {
        if (req <= composeUpToReq) return
        // The request is recorded before the session check, so a request made without a session is
        // not sent again later.
        composeUpToReq = req
        val s = session ?: return
        viewModelScope.launch { composeUpTo(s, req) }
    }

}
