package com.sysafen.ezteditor.feature.slides

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentEditSupport
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.core.engine.documentEditStatus
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SlidesViewModel @Inject constructor(
    application: Application,
    val repository: DocumentRepository,
) : AndroidViewModel(application) {

    private var session: SlidesSession? = null
    private var sourceUri: String? = null
    private var docKey: String? = null
    private var titleName: String? = null
    private var srcExt: String? = null           // ext ของต้นฉบับ
    private var sourceFormat: SlidesSourceFormat? = null
    private var sourceSizeBytes: Long = 0L
    private var sourcePasswordProtected = false

    private val _uiState = MutableStateFlow(SlidesUiState())
    @Volatile
    private var dirtySlide = -1   // slide ที่ถูกแก้
    fun getDirtySlide(): Int = dirtySlide

    private val saveFence = SavedGenerationFence()
    private var exitAfterSaveRequested = false

    private var autosaveJob: Job? = null
    private val opMutex = Mutex()
    val generation: StateFlow<Int> = MutableStateFlow(0)
    /**
     * The onStart emission loads the font list on first subscription, before any font change
     * arrives.
     */
    val documentFonts: StateFlow<List<String>> = repository.fontsChanged
        .onStart { emit(Unit) }
        .map { repository.usableFontNames() }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Recomputed on each generation or font change; sourceUri and outputPassword are read at that
     * moment.
     */
    val editStatus: StateFlow<DocumentEditStatus> = generation
        .combine(repository.fontsChanged.onStart { emit(Unit) }) { value, _ ->
            documentEditStatus(
                generation = value,
                provider = repository.provider,
                source = sourceUri,
                outputPassword = outputPassword,
                hasPartialOmittedObjects = false,
            )
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            DocumentEditStatus(DocumentEditSupport.Supported),
        )
    private val eventChannel = Channel<SlUiEvent>(Channel.BUFFERED)

    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false

    fun commitShapeText(slide: Int, shape: Int, text: String, onCommitted: (() -> Unit)?) {
        op { session ->
            session.setShapeText(slide, shape, text)
            // Runs inside op, after setShapeText, only if op runs the block.
            onCommitted?.invoke()
        }
    }

    fun deleteShape() {
        // Does nothing when needSel() yields no selection.
        val sel = needSel() ?: return
        op { session -> session.deleteShape(sel.slide, sel.shape) }
    }

    fun deleteSlide(index: Int) {
        // the last remaining slide cannot be removed
        if (_uiState.value.count <= 1) {
            toast(str(R.string.sl_cant_del_last))
            return
        }
        op { session -> session.deleteSlide(index) }
    }

    /**
     * With no session the generation is taken as 0; a password change alone also counts as a
     * change.
     */
    fun documentHasChanges(): Boolean =
        saveFence.documentHasChanges(session?.generation?.value ?: 0) || protectionDirty

    fun dragEnd(slide: Int, shape: Int, x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        op { session -> session.setShapeFrame(slide, shape, x, y, width, height, rotation) }
    }

    fun dupShape() {
        val sel = needSel() ?: return
        op { session -> session.duplicateShape(sel.slide, sel.shape) }
    }

    fun dupSlide(index: Int) {
        op { session -> session.duplicateSlide(index) }
    }

    fun endShow() {
        if (_uiState.value.presenting) {
            _uiState.update { it.copy(presenting = false) }
        }
    }

    fun exitWithoutChanges() {
        exitAfterSaveRequested = false
        // A document with a source exits without touching autosaves or recents; only an unsourced
        // document has them discarded.
        if (sourceUri != null) {
            eventChannel.trySend(SlUiEvent.ExitReady)
            return
        }
        autosaveJob?.cancel()
        viewModelScope.launch {
            // A failure while discarding autosaves must not block ExitReady.
            runCatching { repository.discardAutosaves(docKey) }
            repository.removeRecentByKey(docKey)
            repository.saveLastSession(docKey, titleName, fromRecovery = false)
            eventChannel.trySend(SlUiEvent.ExitReady)
        }
    }

    fun discardChangesForExit() {
        exitAfterSaveRequested = false
        autosaveJob?.cancel()
        viewModelScope.launch {
            runCatching { repository.discardAutosaves(docKey) }
            // An unsourced document loses its recent entry; a sourced one is refreshed with no
            // recovery data.
            if (sourceUri == null) repository.removeRecentByKey(docKey)
            else repository.touchRecent(
                sourceUri,
                titleName,
                null,
                recentExt(),
                fromRecovery = false,
                key = docKey,
            )
            repository.saveLastSession(docKey, titleName, fromRecovery = false)
            eventChannel.trySend(SlUiEvent.ExitReady)
        }
    }

    // ── save / export ────────────────────────────────────────────────────────

    /** Writes the document as [ext] to [uri]; in the save format the written file becomes the new source. */
    fun exportAs(uri: Uri, ext: String) {
        // A PDF export never replaces the source, so the pending autosave keeps running; every
        // other format cancels it before writing.
        if (ext != "pdf") autosaveJob?.cancel()
        toast(str(R.string.sl_creating_file, ext), 1800)
        viewModelScope.launch {
            // Holding opMutex keeps edits queued through op from changing the session while its
            // bytes are exported and reopened.
            opMutex.withLock {
                val sess = session ?: return@launch
                runCatching {
                    val bytes = exportBytes(sess, ext)
                    // An empty export counts as a failure, so writeNewUri is never called with
                    // zero bytes.
                    if (bytes.isEmpty()) error("empty")
                    val committed = repository.writeNewUri(uri, bytes, ext)
                    bytes to committed
                }.onSuccess { (bytes, newUri) ->
                    toast(str(R.string.sl_export_done, "$titleName.$ext"))
                    // Only the save format makes the written file the new source; other formats
                    // stop after the toast.
                    if (ext == saveExt()) {
                        repository.persistPermission(newUri)
                        sourceUri = newUri.toString()
                        sourceSizeBytes = bytes.size.toLong()
                        srcExt = ext
                        sourceFormat = SlidesSourceFormat.PPTX
                        sourcePasswordProtected = outputPassword != null
                        // Reopening the written bytes makes the session match the file on disk; if
                        // reopening returns null, error() throws with SlidesSession.lastError().
                        val newSession = (if (ext == "odp")
                            SlidesSession.openOdp(getApplication(), bytes)
                        else
                            SlidesSession.openPptx(getApplication(), bytes, outputPassword))
                            ?: error(SlidesSession.lastError())
                        adoptSession(newSession, docKey, titleName, _uiState.value.mode)
                        // Marking the new session's generation as saved makes documentHasChanges()
                        // false until the next edit.
                        saveFence.markSaved(newSession.generation.value)
                        // The written file now carries outputPassword, so a password change no
                        // longer counts as unsaved.
                        savedOutputPassword = outputPassword
                        protectionDirty = false
                        updateEditStatus()
                        repository.touchRecent(
                            sourceUri, titleName,
                            savedRecovery(bytes, srcExt),
                            recentExt(),
                            fromRecovery = false, key = docKey,
                        )
                        repository.saveLastSession(docKey, titleName, fromRecovery = false)
                        eventChannel.trySend(SlUiEvent.SaveCompleted)
                        // A pending exit goes ahead only after a successful save in the save
                        // format.
                        if (exitAfterSaveRequested) {
                            exitAfterSaveRequested = false
                            eventChannel.trySend(SlUiEvent.ExitReady)
                        }
                    }
                }.onFailure { error ->
                    toast(str(R.string.sl_export_err, error.message ?: "?"), 6000)
                    // A failed export clears the exit request, so a later save does not close the
                    // editor unasked.
                    exitAfterSaveRequested = false
                }
            }
        }
    }

}
