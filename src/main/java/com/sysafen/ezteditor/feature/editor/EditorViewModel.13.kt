package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditorViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = DocumentRepository(application)
    internal val opMutex = Mutex()
    internal val _uiState = MutableStateFlow(EditorUiState())
    internal val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    internal lateinit var docKey: String

    private lateinit var sourceFormat: EditorSourceFormat
    private val saveFence = SavedGenerationFence()

    private var autosaveJob: Job? = null

    internal var session: EditorSession? = null
    internal var sourceUri: String? = null
    private var sourceSizeBytes = 0L
    private var sourcePasswordProtected = false
    private var srcReadOnly = false
    private var exitAfterSaveRequested = false
    private var srcExt: String? = null
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false

    /** Leave without saving. Drops autosaves and the recent entry of an unsaved document. */
    fun exitWithoutChanges() {
        // Cleared so a save still in flight does not send a second ExitReady.
        exitAfterSaveRequested = false
        // No source URI means the document was never saved. Autosave is cancelled first so it
        // cannot write again after the discard.
        if (sourceUri == null) {
            autosaveJob?.cancel()
            viewModelScope.launch {
                // A failed discard must not stop the recent entry removal or the exit.
                runCatching { repository.discardAutosaves(docKey) }
                repository.removeRecentByKey(docKey)
                session?.let { it -> repository.saveLastSession(docKey, it.meta.value.title, false) }
                eventChannel.trySend(UiEvent.ExitReady)
            }
        } else eventChannel.trySend(UiEvent.ExitReady)
    }

    /**
     * Export to a new URI in [ext] format. When [ext] is the save extension,
     * the session is rebound to the new URI and the save state is reset.
     */
    fun exportAs(uri: Uri, ext: String) {
        // cancel autosave when exporting in the source extension
        if (ext == srcExt) autosaveJob?.cancel()
        toast(str(R.string.ed_creating_file, ext), 1800)
        viewModelScope.launch {
            // Held for the whole write and rebind so no other operation sees the session or source
            // fields half-updated.
            opMutex.withLock {
                val s = session ?: return@withLock
                runCatching {
                    val bytes = exportBytes(s, ext)
                    // An empty export counts as a failure, so no empty file is adopted as the new
                    // source.
                    if (bytes.isEmpty()) error("empty")
                    val saved = repository.writeNewUri(uri, bytes, ext)
                    bytes to saved
                }.onSuccess { (bytes, saved) ->
                    val title = s.meta.value.title
                    toast(str(R.string.ed_export_done, title + "." + ext))
                    // Exported in the save extension: rebind the session to the
                    // new location (sourceUri = saved) and reset the save state.
                    if (ext == saveExt()) {
                        repository.persistPermission(saved)
                        sourceUri = saved.toString()
                        sourceSizeBytes = bytes.size.toLong()
                        srcReadOnly = false
                        sourceFormat = if (ext == "txt") EditorSourceFormat.TXT else EditorSourceFormat.DOCX
                        sourcePasswordProtected = outputPassword != null
                        // Reopened from the bytes just written, so the new session matches the
                        // file on disk, with the password used for the output.
                        val ns = EditorSession.open(getApplication(), bytes, title + "." + ext, outputPassword)
                            ?: error(EditorSession.lastError().toString())
                        val mode = _uiState.value.mode
                        adoptSession(ns, docKey, mode)
                        // Marked saved only after adoption, using the new session's generation, so
                        // the edit status reads as clean.
                        saveFence.markSaved(ns.generation.value)
                        savedOutputPassword = outputPassword
                        protectionDirty = false
                        updateEditStatus()
                        repository.touchRecent(sourceUri, title, savedRecovery(bytes, srcExt), srcExt, false, docKey)
                        repository.saveLastSession(docKey, title, false)
                        eventChannel.trySend(UiEvent.SaveCompleted)
                        // A pending exit fires only once the rebind has finished.
                        if (exitAfterSaveRequested) {
                            exitAfterSaveRequested = false
                            eventChannel.trySend(UiEvent.ExitReady)
                        }
                    }
                }.onFailure {
                    toast(str(R.string.ed_export_err, it.message ?: "?"), 6000)
                    // Clears a pending exit so a later, unrelated save does not close the editor.
                    exitAfterSaveRequested = false
                }
            }
        }
    }
}
