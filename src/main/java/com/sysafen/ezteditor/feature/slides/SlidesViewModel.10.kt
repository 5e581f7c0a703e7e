package com.sysafen.ezteditor.feature.slides

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlideShapeInfo
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SlidesViewModel(
    private val repository: DocumentRepository,
) : ViewModel() {

    private var autosaveJob: Job? = null
    private var exitAfterSaveRequested = false
    private var outputPassword: String? = null
    private var protectionDirty = false
    private var savedOutputPassword: String? = null
    internal var session: SlidesSession? = null
    private var sourcePasswordProtected = false
    private var sourceUri: String? = null
    internal val _uiState = MutableStateFlow(SlidesUiState())

    private var sourceFormat: SlidesSourceFormat = SlidesSourceFormat.Pptx
    internal val opMutex = Mutex()
    private var findMatches: List<SlideSearchMatch> = emptyList()
    private val _findState = MutableStateFlow(FindReplaceState())
    private val _selection = MutableStateFlow<ShapeSel?>(null)
    private var slideRevs = IntArray(0)
    private val eventChannel = Channel<SlUiEvent>(Channel.BUFFERED)
    private var docKey: String = ""
    private val saveFence = SavedGenerationFence()
    private var titleName: String = ""
    private var srcExt: String = "pptx"

    fun replaceAllFind() {
        if (_uiState.value.mode != SlidesMode.EDIT) {
            toast(str(R.string.sl_find_edit_required))
            return
        }
        if (_findState.value.limitReached) return
        val query = _findState.value.query
        if (query.isEmpty() || findMatches.isEmpty()) return
        op(
            replaceAllFindOp(
                ranges = findMatches.map { it.slide to it.shapeId }.distinct(),
                query = query,
                find = _findState.value,
                host = this,
            ),
        )
    }

    fun replaceCurrentFind() {
        if (_uiState.value.mode != SlidesMode.EDIT) {
            toast(str(R.string.sl_find_edit_required))
            return
        }
        // A current index outside the match list makes this a no-op.
        val m = findMatches.getOrNull(_findState.value.current) ?: return
        op(replaceCurrentFindOp(m, this, _findState.value.replacement))
    }

    fun requestHit(slideIdx: Int, nx: Float, ny: Float, onResult: (Int, Float, Float) -> Unit) {
        op(requestHitOp(slideIdx, nx, ny, onResult))
    }
    /** Overwrites the source in place when possible, otherwise asks for Save As. */
    fun saveCurrent(exitAfterSave: Boolean) {
        // The exit request persists across a failed save and is cleared only after a successful
        // overwrite.
        if (exitAfterSave) exitAfterSaveRequested = true
        val overwriteUri = sourceUri
        val overwriteExt = saveExt()
        val currentSession = session
        // A lossy session is never written over its source; it always goes to Save As.
        if (currentSession?.meta?.value?.lossy == true) {
            toast(str(R.string.sl_lossy_save_as), 6000)
            eventChannel.trySend(SlUiEvent.RequestSaveAs)
        } else if (!canOverwriteSlidesSource(overwriteUri, sourceFormat) || overwriteExt != srcExt) {
            eventChannel.trySend(SlUiEvent.RequestSaveAs)
        } else {
            autosaveJob?.cancel()
            viewModelScope.launch {
                opMutex.withLock {
                // The session is read again under the lock because it may have changed while the
                // save waited.
                val s = session ?: return@withLock
                val bytes = runCatching {
                    val saved = exportBytes(s, overwriteExt)
                    // An empty export is treated as a failure, so the source is never overwritten
                    // with zero bytes.
                    if (saved.isEmpty()) error("empty")
                    repository.writeUri(Uri.parse(overwriteUri), saved)
                    saved
                }.getOrElse {
                    toast(str(R.string.sl_save_fail, it.message ?: "?"), 6000)
                    eventChannel.trySend(SlUiEvent.RequestSaveAs); return@withLock
                }
                // Saved state is recorded only after writeUri succeeds, so a failed write leaves
                // the document dirty.
                saveFence.markSaved(s.generation.value)
                // The password that was just written becomes the saved baseline for
                // protectionDirty.
                sourcePasswordProtected = outputPassword != null
                savedOutputPassword = outputPassword
                protectionDirty = false
                updateEditStatus()
                toast(str(R.string.sl_saved, titleName))
                repository.touchRecent(
                    overwriteUri,
                    titleName,
                    savedRecovery(bytes, overwriteExt),
                    overwriteExt,
                    false,
                    docKey,
                )
                repository.saveLastSession(docKey, titleName, false)
                eventChannel.trySend(SlUiEvent.SaveCompleted)
                if (exitAfterSaveRequested) {
                    exitAfterSaveRequested = false
                    eventChannel.trySend(SlUiEvent.ExitReady)
                }
                }
            }
        }
    }
    // A password can only be written to pptx, so protected documents switch to that format.
    fun saveExt(): String =
        if (outputPassword != null && srcExt != "pptx") "pptx" else srcExt
    fun select(slide: Int, objIdx: Int, rect: FloatArray, info: SlideShapeInfo) {
        invalidateFormatOps()
        // rect needs at least five entries. The first four are copied so later changes to the
        // caller's array do not reach the selection, and the fifth is passed separately.
        _selection.value = ShapeSel(slide, objIdx, floatArrayOf(rect[0], rect[1], rect[2], rect[3]), rect[4], info)
    }
    fun setAlign(align: Int) = textStyle(
        64,
        pAlign = align,
    )
    fun setCur(index: Int) {
        // Re-selecting the current slide skips format invalidation and the notes refresh.
        if (_uiState.value.cur == index) return
        invalidateFormatOps()
        _uiState.update { it.copy(cur = index) }
        op { refreshNotesFlag(it, index) }
    }
    fun setDocumentPassword(password: String) {
        outputPassword = password
        // Setting the password back to the saved one clears the dirty flag.
        protectionDirty = password != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    fun setFontName(font: String, sel: ShapeSel?) {
        sel ?: return toast(str(R.string.sl_need_text))
        if (!sel.info.hasText) return toast(str(R.string.sl_need_text))
        _selection.update {
            // The optimistic font update applies only if the same shape is still selected.
            if (it?.slideIdx == sel.slideIdx && it.shapeId == sel.shapeId)
                it.copy(info = it.info.copy(fontName = font)) else it
        }
        op(
            setFontNameOp(
                sel = sel,
                font = font,
                host = this,
            ),
        )
    }
    fun setMode(mode: SlidesMode) {
        if (_uiState.value.mode == mode) return
        invalidateFormatOps()
        // Switching mode drops the selection and ends text editing.
        _selection.value = null
        _uiState.update { it.copy(mode = mode, textEditing = false) }
        if (mode == SlidesMode.EDIT) {
            toast(str(R.string.sl_edit_mode_toast), 2600)
        }
    }
    fun setNotes(slideIdx: Int, text: String) {
        op(setNotesOp(slideIdx, text, this))
    }
    fun setShapeFill(fill: Int?) {
        val sel = needSel() ?: return
        formatOp("shape-fill", action = setShapeFillOp(fill, sel, this))
    }
    fun setShapeLine(line: Int?) {
        val sel = needSel() ?: return
        formatOp("shape-line", action = setShapeLineOp(line, sel, this))
    }
    fun setSlideBg(fill: Int?) {
        val sl = _uiState.value.cur
        formatOp("slide-background", action = setSlideBgOp(fill, sl, this))
    }
    /**
     * Callers receive the backing array itself, not a copy.
     */
    fun slideRevs(): IntArray = slideRevs
}
