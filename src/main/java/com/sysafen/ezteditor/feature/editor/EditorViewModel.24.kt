package com.sysafen.ezteditor.feature.editor

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.SelectionState
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException

class EditorViewModel : androidx.lifecycle.ViewModel() {

    private val opMutex = Mutex()
    private var session: EditorSession? = null

    private val _uiState = MutableStateFlow(EditorUiState())
    private val _selState = MutableStateFlow(SelectionState())
    private val _caretRect = MutableStateFlow(FloatArray(0))
    private val _selectionRects = MutableStateFlow(FloatArray(0))
    private val _imageSel = MutableStateFlow<ImageSel?>(null)
    private val _tableSel = MutableStateFlow<TableSel?>(null)
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    private var anchor = DocPosition(0, 0)
    private var focus = DocPosition(0, 0)
    private var textBeforeCache = ""
    private var textAfterCache = ""


    private var pendingPasswordUri: Uri? = null

    private var pendingPasswordRequireSaveAs = false

    private var pendingPasswordAutosavePath: String? = null

    private var pendingPasswordAutosaveName = ""

    private var proofreadSourceWasDirty = false

    private var proofreadPreviewEverMutated = false

    private var proofreadPreviewApplied = false

    suspend fun smartDocumentSnapshot(actionId: SmartActionId): SmartDocumentSnapshot? {
        // Export and file write run under the lock, so the snapshot matches one consistent session
        // state.
        opMutex.withLock {
            val currentSession = session ?: return null
            // Locale.ROOT keeps lowercasing independent of the device language.
            val ext = saveExt().lowercase(Locale.ROOT)
            val bytes = exportBytes(currentSession, ext)
            val rawName = _uiState.value.title
                .replace(Regex("[\\\\/:*?\"<>|]"), "_")
                .ifBlank { "document" }
            val file = withContext(Dispatchers.IO) {
                // A fresh UUID directory per call keeps snapshots with the same name from
                // overwriting each other.
                val dir = File(cacheDir, "smart-actions/${UUID.randomUUID()}")
                dir.mkdirs()
                File(dir, "$rawName.$ext").apply { writeBytes(bytes) }
            }
            return SmartDocumentSnapshot(
                path = file.absolutePath,
                displayName = "$rawName.$ext",
                mimeType = when (ext) {
                    "hwpx" -> "application/hwp+zip"
                    "odt" -> "application/vnd.oasis.opendocument.text"
                    else -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                },
                family = SmartDocumentFamily.WRITER,
                extension = ext
            )
        }
    }

    /** 현재 선택 범위를 서식 대상으로 고정한다. */
    internal fun snapshotTextFormattingTarget(): TextFormattingTarget =
        freezeTextFormattingTarget(anchor, focus)

    /** 맞춤법 검토를 시작한다. 읽기 모드로 바꾸고, 각 항목의 화면 영역을 계산한 뒤 첫 항목을 보여준다. */
    fun startProofreadReview(review: SpellcheckReviewSession) {
        val current = _proofreadReview.value
        // A review that is still applying or exporting is never replaced; the new request is
        // dropped.
        if (current != null && (current.applying || current.exporting)) return
        invalidateFormatOps()
        proofreadPreviewApplied = false
        proofreadPreviewEverMutated = false
        // Remember whether the document was already modified before any preview edits.
        proofreadSourceWasDirty = documentHasChanges()
        _uiState.update { it.copy(mode = EditorMode.READ, ribbonOpen = false) }
        _caretRect.value = FloatArray(0)
        _selectionRects.value = FloatArray(0)
        _imageSel.value = null
        _tableSel.value = null
        eventChannel.trySend(UiEvent.HideKeyboard)
        _proofreadReview.value = ProofreadReviewState(review)
        viewModelScope.launch {
            try {
                // Hold the same lock as other session operations so the document cannot change
                // while rects are computed.
                val rects = opMutex.withLock {
                    val currentSession = session
                        ?: throw IllegalStateException("The document is no longer open.")
                    currentSession.rangeRects(review.issues.map { it.start to it.end })
                }
                // 영역을 얻지 못한 항목은 빈 영역으로 둔다.
                val geometry = review.issues.mapIndexed { index, issue ->
                    ProofreadIssueGeometry(issue, rects.getOrElse(index) { FloatArray(0) })
                }
                val state = _proofreadReview.value
                // 계산하는 사이 다른 검토로 바뀌었으면 결과를 버린다.
                if (state == null || state.review !== review) return@launch
                _proofreadReview.value = state.copy(geometry = geometry, currentIndex = 0, loading = false)
                revealProofreadIssue(0)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // On failure, close the review and clear the flags it set, so no half-loaded
                // review stays visible.
                _proofreadReview.value = null
                proofreadPreviewApplied = false
                proofreadSourceWasDirty = false
                toast(e.message ?: str(R.string.ed_proofread_load_failed), 5200)
            }
        }
    }

    /** 목록 종류에 따라 줄 서식을 전환한다. */
    fun toggleList(kind: Int) {
        val (start, end) = selRange()
        formatOp("list-$kind", gateByEffective = true) { it.toggleList(start, end, kind) }
    }

    fun toggleBold() = toggleFmt(1) { it.bold }
    fun toggleItalic() = toggleFmt(2) { it.italic }
    fun toggleUnderline() = toggleFmt(4) { it.underline }
    fun toggleStrike() = toggleFmt(8) { it.strike }

    /** 리본 표시 여부를 강제하거나 토글한다. */
    fun toggleRibbon(force: Boolean? = null) {
        val open = force ?: !_uiState.value.ribbonOpen
        // Nothing happens when the requested state is already shown.
        if (open != _uiState.value.ribbonOpen) {
            _uiState.update { it.copy(ribbonOpen = open) }

            if (_uiState.value.mode == EditorMode.EDIT) {
                // In edit mode, the ribbon and the keyboard are shown one at a time.
                eventChannel.trySend(if (open) UiEvent.HideKeyboard else UiEvent.RequestKeyboard)
            }
        }
    }

    /** 현재 글자 크기에 sign 포인트를 더해 6~96pt 범위로 맞춘다. */
    fun stepSize(sign: Int) {
        // The size is rounded before stepping, e.g. 11.6pt with sign 1 gives 13pt; 96pt with sign
        // 1 stays 96pt.
        setSizePt((Math.round(_selState.value.sizePt) + sign).coerceIn(6, 96).toFloat())
    }

    /** 전후 문맥을 돌려준다. */
    fun textBefore(n: Int): CharSequence {
        val s = textBeforeCache
        // Returns at most the last n characters, e.g. "hello" with n = 3 gives "llo".
        return if (s.length <= n) s else s.substring(s.length - n)
    }

    fun textAfter(n: Int): CharSequence {
        val s = textAfterCache
        // Returns at most the first n characters.
        return if (s.length <= n) s else s.substring(0, n)
    }

    /** 입력된 비밀번호로 보류 중인 문서를 다시 연다. */
    fun submitPassword(password: String) {
        // A pending autosave takes priority over a pending URI.
        pendingPasswordAutosavePath?.let {
            openAutosave(it, pendingPasswordAutosaveName, password)
            return
        }
        pendingPasswordUri?.let { openUri(it, password, pendingPasswordRequireSaveAs) }
    }
}
