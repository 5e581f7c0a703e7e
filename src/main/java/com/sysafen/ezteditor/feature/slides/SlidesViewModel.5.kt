package com.sysafen.ezteditor.feature.slides

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlideShapeInfo
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class SlidesViewModel(application: Application) : AndroidViewModel(application) {

    internal lateinit var repository: DocumentRepository
    internal var session: SlidesSession? = null
    internal var sourceUri: String? = null
    private var booted = false
    private var sourcePasswordProtected = false
    private var outputPassword: String? = null
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName = ""
    private var pendingPasswordRequireSaveAs = false
    private var pendingPasswordFormat = ""
    private var savedOutputPassword: String? = null
    private var exitAfterSaveRequested = false
    private var autosaveJob: Job? = null
    private var findJob: Job? = null
    private var findMatches = listOf<SlideSearchMatch>()

    internal lateinit var _uiState: MutableStateFlow<SlidesUiState>
    internal lateinit var _selection: MutableStateFlow<ShapeSel?>
    private lateinit var _editStatus: MutableStateFlow<DocumentEditStatus?>
    internal lateinit var _findState: MutableStateFlow<FindReplaceState>
    internal lateinit var eventChannel: Channel<SlUiEvent>
    internal lateinit var docKey: String
    internal lateinit var titleName: String

    fun addSlide(index: Int, kind: String) {
        op(addSlideOp(index, this, kind))
    }

    fun applyTextColor(argb: Int?) {
        // A null colour is passed as 0.
        textStyle(ES_TEXT_COLOR, colorArg = argb ?: 0)
    }

    /**
     * The pending autosave is cancelled before the discard, so an older job cannot write after the
     * autosaves are cleared.
     */
    private fun rewriteRecoveryForProtection() {
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            repository.touchRecent(sourceUri, titleName, null, saveExt(), false, docKey)
            repository.saveLastSession(docKey, titleName, false)
            // A zero delay writes the new recovery copy at once instead of after the usual 3 s.
            scheduleAutosave(delayMs = 0L)
        }
    }

    fun boot(uriString: Uri?, recoveryPath: String?, recoveryName: String?, requestedFormat: String?, forceSaveAs: Boolean) {
        // Boot runs once per ViewModel. A URI wins over a recovery path, and with neither a new
        // document is made, defaulting to pptx.
        if (booted) return
        booted = true
        when {
            uriString != null -> openUri(uriString, requireSaveAs = forceSaveAs)
            recoveryPath != null -> openAutosave(recoveryPath, recoveryName ?: str(R.string.sl_doc_default_title))
            else -> newDoc(requestedFormat ?: "pptx", recoveryName)
        }
    }

    fun cancelExitAfterSave() { exitAfterSaveRequested = false }

    fun cancelPasswordOpen() {
        pendingPasswordUri = null
        pendingPasswordAutosavePath = null
        pendingPasswordAutosaveName = ""
        pendingPasswordFormat = ""
        pendingPasswordRequireSaveAs = false
    }

    fun clearSelection() { invalidateFormatOps(); _selection.value = null }

    fun closeFindReplace() {
        findJob?.cancel()
        _findState.update { it.copy(visible = false, busy = false) }
    }

    private suspend fun savedRecovery(bytes: ByteArray, name: String): String? {
        // Discard failures are ignored so the snapshot is still written.
        runCatching { repository.discardAutosaves(docKey) }
        return syncSavedSnapshot(bytes, name)
    }

    private fun scheduleAutosave(delayMs: Long = 3_000L) {
        // Autosave is skipped while the source is password-protected and neither an output
        // password nor a saved one is known, when there is no session, or when nothing has
        // changed.
        if ((sourcePasswordProtected && outputPassword == null && savedOutputPassword == null) || session == null || !documentHasChanges()) return
        // Cancelling first makes repeated calls a debounce: only the last call within delayMs
        // writes.
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch { delay(delayMs); persistAutosave() }
    }

    internal suspend fun selectAfter(session: SlidesSession, slide: Int, shapeId: Int) {
        val rect = session.shapeRect(slide, shapeId)
        val info = session.shapeInfo(slide, shapeId)
        // Selection needs a rect of at least 5 values and known shape info; otherwise it is left
        // unchanged.
        if (rect.size >= 5 && info != null) select(slide, shapeId, rect, info)
    }

    private fun selectFindMatch(index: Int) = op {
        // An out-of-range index is ignored.
        val match = findMatches.getOrNull(index) ?: return@op
        _uiState.update { it.copy(currentSlide = match.slide) }
        eventChannel.trySend(SlUiEvent.ScrollToSlide(match.slide, smooth = true))
        // A negative shapeId marks a slide-level match, so the selection is cleared instead of
        // picking a shape.
        if (match.shapeId >= 0) selectAfter(it, match.slide, match.shapeId) else _selection.value = null
    }

    internal fun str(id: Int, vararg a: Any): String = getApplication<Application>().getString(id, *a)

    /**
     * Suffixes are stripped in order, so "deck.ppt.pptx" becomes "deck". A name that is only an
     * extension falls back to the default title.
     */
    private fun stripExt(n: String) = n.removeSuffix(".pptx").removeSuffix(".odp").removeSuffix(".ppt").ifEmpty { str(R.string.sl_doc_default_title) }

    // Stores the snapshot as autosave; on failure the autosave for this name is discarded and null returned.
    private suspend fun syncSavedSnapshot(bytes: ByteArray, name: String): String? =
        runCatching { repository.autosave(docKey, bytes, name) }.getOrElse { runCatching { repository.discardAutosave(docKey, name) }.getOrNull(); null }

    private fun textStyle(op: Int, intArg: Int = 0, colorArg: Int = 0, size: Float = 0f, fontName: String = "", alpha: Int = 255, flags: Int = 0) {
        // Text styling needs a selected shape that has text; otherwise only a toast is shown.
        val sel = _selection.value ?: return toast(str(R.string.sl_need_text))
        if (!sel.info.hasText) return toast(str(R.string.sl_need_text))
        formatOp("text-$op", block = textStyleOp(sel, op, intArg, colorArg, size, fontName, alpha, flags, this))
    }

    // 9525 EMU per pixel
    private fun toEmu(pixels: Float): Long = (pixels * 9525f).toLong()

    private fun toast(message: String, ms: Int = 3800) { eventChannel.trySend(SlUiEvent.Toast(message, ms)) }

    private fun boldOf(s: SlideShapeInfo) = s.bold

    private fun italicOf(s: SlideShapeInfo) = s.italic

    private fun strikeOf(s: SlideShapeInfo) = s.strike

    private fun toggleTextStyle(op: Int, intArg: Int, toggle: (SlideShapeInfo) -> Boolean) {
        val sel = _selection.value ?: return toast(str(R.string.sl_need_text))
        if (!sel.info.hasText) return toast(str(R.string.sl_need_text))
        formatOp("text-toggle-$op", true, toggleTextStyleOp(sel, op, toggle, intArg, this))
    }

    private fun underlineOf(s: SlideShapeInfo) = s.underline

    internal fun updateEditStatus() { _editStatus.value = DocumentEditStatus(documentHasChanges(), hasUndo(), hasRedo()) }

    private companion object {
        const val ES_TEXT_COLOR = 8
    }
}
