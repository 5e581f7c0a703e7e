package com.sysafen.ezteditor.feature.slides

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.core.engine.newDocumentKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SlidesViewModel(
    application: Application,
) : AndroidViewModel(application) {

    internal val _uiState = MutableStateFlow(SlidesUiState())

    private val _fontRevision = MutableStateFlow(0L)

    internal val _findState = MutableStateFlow(FindReplaceState())

    /**
     * With a buffered channel, trySend drops an event instead of suspending when the buffer is
     * full.
     */
    internal val eventChannel = Channel<SlUiEvent>(Channel.BUFFERED)

    internal var session: SlidesSession? = null
    internal var sourceUri: String? = null
    private lateinit var srcExt: String
    private var sourceFormat: SlidesSourceFormat = SlidesSourceFormat.GENERATED
    private var sourceSizeBytes: Long = 0L
    private var sourcePasswordProtected: Boolean = false
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty: Boolean = false
    internal val opMutex = Mutex()

    fun newDoc(ext: String, title: String?) {
        viewModelScope.launch {
            // All source fields are reset under the lock, so other locked operations never see
            // them half-updated.
            opMutex.withLock {
                val s = withContext(Dispatchers.Default) { createNewSession(getApplication()) }
                // A null or blank title falls back to the default title.
                val name = title?.trim()?.takeIf { it.isNotEmpty() } ?: str(R.string.sl_doc_default_title)
                sourceUri = null
                // Any extension other than "odp" becomes "pptx".
                srcExt = if (ext == "odp") "odp" else "pptx"
                sourceFormat = SlidesSourceFormat.GENERATED
                sourceSizeBytes = 0L
                sourcePasswordProtected = false
                outputPassword = null
                savedOutputPassword = null
                protectionDirty = false
                adoptSession(s, newDocumentKey("slides"), name, SlidesMode.EDIT, true)
            }
        }
    }

    fun nextFind() = moveFind(+1)

    public override fun onCleared() {
        closeSession()
        super.onCleared()
    }

    /** Lets the open session pick up the changed fonts, then bumps the font revision. */
    fun onExternalFontsChanged() = op { session ->
        session.fontsChanged()
        // Bumped only after the session has taken the new fonts, so observers re-render with them.
        _fontRevision.value++
    }

    fun openFindReplace() {
        _findState.update { it.copy(open = true) }
        refreshFindMatches()
    }

    /** Loads the current slide's speaker notes and emits an [SlUiEvent.OpenNotes] event. */
    fun openNotes() {
        // The slide index is read before the operation runs, so the notes belong to the slide that
        // was current at the call.
        val idx = _uiState.value.cur
        op { s ->
            eventChannel.trySend(SlUiEvent.OpenNotes(idx, s.notes(idx)))
        }
    }

    /** Opens the text editor for the shape at the given position on the slide. */
    fun openTextEditAt(slideIdx: Int, x: Float, y: Float, inlineOnly: Boolean) {
        op { s ->
            val editable = s.editableShapesOn(slideIdx)
            val hit = s.shapeAt(slideIdx, x, y)
            // A tap that misses every editable shape falls back to the slide's first editable one,
            // so the message shows only when the slide has none.
            val shapeId = if (hit in editable) hit else editable.firstOrNull()
            if (shapeId == null || shapeId !in editable) {
                eventChannel.trySend(SlUiEvent.ShowMessage(str(R.string.sl_info_no_text_there)))
                return@op
            }
            openTextEditInner(s, slideIdx, shapeId, inlineOnly)
        }
    }

    /** Opens the text editor for the given shape on the given slide. */
    fun openTextEditFor(slideIdx: Int, shapeId: Int) = op { s ->
        openTextEditInner(s, slideIdx, shapeId)
    }
}
