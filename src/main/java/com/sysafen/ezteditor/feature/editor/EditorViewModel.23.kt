package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.a_2
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger2
import uo.StringSearchUtils

class EditorViewModel( ) : a_2() {

    private val _uiState = MutableStateFlow(EditorUiState())
    private val opMutex = Mutex()
    private var session: EditorSession? = null
    private var anchor: DocPosition? = null
    private var focus: DocPosition? = null
    private var composingStart: DocPosition? = null
    private var sourceSizeBytes: Long = 0L
    private var viewportWidth: Float = 0f

    fun setMode(mode: EditorMode, caretHintX: Float, caretHintY: Float) {
        // Re-selecting the current mode returns early, so selections and pending formatting are
        // kept.
        if (_uiState.value.mode == mode) return
        invalidateFormatOps()
        pendingBlankCaret = null
        _imageSel.value = null
        _tableSel.value = null
        _uiState.update { it.copy(mode = mode, showFormatPane = false) }
        if (mode == EditorMode.EDIT) {
            _caretRect.value = floatArrayOf()
            viewModelScope.launch {
                opMutex.withLock {
                    session?.let {
                        // A NaN hint skips hit-testing, so the existing selection stays as it is.
                        // The keyboard is still requested.
                        if (!caretHintX.isNaN() && !caretHintY.isNaN()) {
                            val p = it.hitTest(caretHintX, caretHintY)
                            // Anchor and focus both move to the hit point, and any composing span
                            // is dropped.
                            anchor = p; focus = p; composingStart = null
                            it.setSelection(p, p)
                            refreshOverlays(it)
                        }
                    }
                }
                // This is sent after the lock is released, and even when no session is open.
                eventChannel.trySend(UiEvent.RequestKeyboard)
            }
            toast(str(R.string.ed_edit_mode_toast), 2600)
        } else {
            // Leaving edit mode collapses the selection onto the focus position.
            op { anchor = focus; it.setSelection(focus, focus); refreshOverlays(it) }
            eventChannel.trySend(UiEvent.HideKeyboard)
        }
    }

    fun setSizePt(sizePt: Float) {
        runFmt(64, false, f = sizePt)
    }

    fun setTableAlignment(align: Int) {
        formatCurrentTable(3, align, TableSelectionScope.TABLE)
    }

    fun setTableBorders(enabled: Boolean) {
        formatCurrentTable(4, if (enabled) 1 else 0, TableSelectionScope.TABLE)
    }

    fun setTableCellFill(color: Int?) {
        // A null fill colour is sent as 0.
        formatCurrentTable(1, color ?: 0)
    }

    fun setTableRepeatHeader(repeat: Boolean) {
        formatCurrentTable(5, if (repeat) 1 else 0)
    }

    fun setTableVerticalAlign(align: Int) {
        formatCurrentTable(2, align)
    }

    fun setTag(tag: Int) {
        // The range is read now, before the queued format operation runs.
        val (start, end) = selRange()
        formatOp("tag") { it.setTag(start, end, tag) }
    }

    fun setView(view: DocViewMode) {
        if (_uiState.value.viewMode == view) return
        _uiState.update { it.copy(viewMode = view) }
        op {
            relayoutCurrent(it)
            refreshOverlays(it)
            // Print view starts fitted to the viewport width.
            if (view == DocViewMode.PRINT) eventChannel.trySend(UiEvent.FitWidth)
        }
    }

    fun setViewportWidth(viewportWidth: Float) {
        this.viewportWidth = viewportWidth
    }

    fun setZoom(fit: Float) {
        // Zoom is passed through Logger2.clamp with bounds 0.35 and 4.
        _uiState.update { it.copy(zoom = Logger2.clamp(fit, 0.35f, 4f)) }
    }

    private val _caretRect = MutableStateFlow<FloatArray>(floatArrayOf())
    private val _imageSel = MutableStateFlow<ImageSel?>(null)
    private val _tableSel = MutableStateFlow<TableSel?>(null)

    /**
     * trySend never suspends on this channel.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    // Formatting session state
    private var pendingBlankCaret: BlankCaretTarget? = null

    /** Metadata and text of the open document for smart actions; null when no session is open. */
    suspend fun smartDocumentContext(): SmartDocumentContext? = opMutex.withLock {
        val s = session ?: return@withLock null
        val meta = s.refreshMeta()
        val corpus = StringBuilder()
        for (chunk in s.searchChunks()) {
            // The corpus is capped at 65536 characters. Once that many are collected, the
            // remaining chunks are skipped.
            if (corpus.length >= 65536) break
            if (corpus.isNotEmpty()) corpus.append('\n')
            // The budget is computed after the newline separator, so separators count toward the
            // cap. At length 65000 the newline makes 65001, leaving 64535.
            val remaining =
                65536 - corpus.length
            corpus.append(StringSearchUtils.limitText(remaining, chunk.text))
        }
        SmartDocumentContext(
            family = SmartDocumentFamily.WRITER,
            fileName = _uiState.value.title,
            sourceFormat = when (meta.fmt) {
                1 -> "doc"
                2 -> "odt"
                3 -> "hwpx"
                4 -> "hwp"
                5 -> "txt"
                else -> saveExt()
            },
            sourceSizeBytes = sourceSizeBytes,
            slideCount = meta.pageCount,
            wordCount = meta.words.coerceAtLeast(0),
            characterCount = meta.chars.coerceAtLeast(0),
            tableCount = meta.tableCount,
            legacyConversionUsed = meta.legacy,
            dataLossWarned = meta.lossy,
            isPasswordProtected = hasDocumentPassword(),
            hasUnsavedChanges = documentHasChanges(),
            textFilterCorpus = corpus.toString(),
        )
    }
}
