package com.sysafen.ezteditor.feature.slides

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlideXfrm
import com.sysafen.ezteditor.core.engine.SlidesMeta
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.core.engine.newDocumentKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

class SlidesViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = DocumentRepository(app)

    private val pipeJobs = mutableListOf<Job>()
    private val opMutex = Mutex()
    private val formatOps = OperationCoalescer<SlideFormatOp>()
    private var formatEpoch = 0
    private var autosaveJob: Job? = null
    private var findJob: Job? = null

    internal var session: SlidesSession? = null
        private set
    private var docKey: String = newDocumentKey("slides")
    private var sourceUri: String? = null
    internal var titleName: String = ""
    private val saveFence = SavedGenerationFence()
    private var sourceFormat = SlidesSourceFormat.GENERATED
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var sourcePasswordProtected = false
    private var sourceSizeBytes = 0L
    private var protectionDirty = false
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName: String = ""
    private var pendingPasswordFormat: String = ""
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordRequireSaveAs = false
    private var exitAfterSaveRequested = false

    private val _uiState = MutableStateFlow(SlidesUiState())
    val uiState: StateFlow<SlidesUiState> = _uiState

    private val _selection = MutableStateFlow<ShapeSel?>(null)
    val selection: StateFlow<ShapeSel?> = _selection

    private val _documentFonts = MutableStateFlow<List<String>>(emptyList())
    val documentFonts: StateFlow<List<String>> = _documentFonts
    private val _fontRevision = MutableStateFlow(0L)
    val fontRevision: StateFlow<Long> = _fontRevision

    private val _generation = MutableStateFlow(0)
    val generation: StateFlow<Int> = _generation

    private val _editStatus = MutableStateFlow(DocumentEditStatus())
    val editStatus: StateFlow<DocumentEditStatus> = _editStatus

    // -- Find state ---------------------------------------------------------
    private val _findState = MutableStateFlow(FindReplaceState())
    val findState: StateFlow<FindReplaceState> = _findState
    private var findMatches = listOf<SlideSearchMatch>()

    // Per-slide user-edit stamp: +1 on every edit that can change that slide's
    // image (apply batch).
    @Volatile private var dirtySlide: Int = -1
    private var slideRevs: IntArray = IntArray(0)
    // One-shot UI events, buffered so sends don't suspend.
    private val eventChannel = Channel<SlUiEvent>(Channel.BUFFERED)
    val events: Flow<SlUiEvent> = eventChannel.receiveAsFlow()

    private var booted = false

    private var srcExt = "pptx"

    // Shapes currently toggled into a bullet list (reset per session).
    private var bulletOn = HashSet<String>()

    // Outline stroke width in pixels.
    private var lineWpx = 1

    private suspend fun adoptSession(
        core: SlidesSession,
        key: String,
        name: String,
        mode: SlidesMode = SlidesMode.READ,
        allowRecovery: Boolean = false
    ) {
        // The previous session's collectors are cancelled first, so its late changes can't reach
        // the new state.
        closeSession()
        session = core
        docKey = key
        saveFence.reset(core.generation.value, sourceUri != null)
        titleName = name
        bulletOn = HashSet()
        _selection.value = null
        // Every engine event becomes Jammed, and its payload is ignored. trySend drops the event
        // if the buffer is full.
        pipeJobs += viewModelScope.launch { core.events.collect { eventChannel.trySend(SlUiEvent.Jammed) } }
        pipeJobs += viewModelScope.launch {
            core.slideChanges.collect { changed ->
                val exported = changed.generation == 0 || changed.generation == saveFence.dirtyGeneration()
                saveFence.mark(changed.generation)
                if (exported) outputPassword = savedOutputPassword
                dirtySlide = changed.slide
                eventChannel.trySend(SlUiEvent.SlideDirty(changed.slide, changed.generation))
                refreshNotesFlag(core, _uiState.value.cur)
                updateEditStatus()
                scheduleAutosave()
            }
        }
        val meta = core.refreshMeta()
        // If the font names can't be read, an empty list is shown instead of failing the load.
        _documentFonts.value = runCatching { core.documentFontNames() }.getOrDefault(emptyList())
        // Stamps restart at zero, one per slide of the new deck.
        slideRevs = IntArray(meta.count)
        _uiState.update { it.copy(mode = mode, title = name, count = meta.count, cur = 0, loading = false) }
        refreshNotesFlag(core, 0)
        updateEditStatus()
        eventChannel.trySend(SlUiEvent.DocumentLoaded(allowRecovery))
        // Recovery is offered only for a document with no source URI that already has an autosave
        // file.
        val canRecover = sourceUri == null && autosavePathOrNull() != null
        repository.saveLastSession(docKey, name, canRecover)
        repository.touchRecent(
            sourceUri,
            name,
            autosavePathOrNull(),
            recentExt(),
            canRecover,
            docKey
        )
    }

    // out[0] != 0: applied; out[1] != 0: deck structure changed; out[2]: the single dirty slide or -1.
    private suspend fun applyBatch(core: SlidesSession, batch: SlideOpBatch): IntArray {
        val out = core.apply(batch)
        // An unapplied or short result returns as is, with no stamp change, no event and no
        // autosave.
        if (out.size < 4 || out[0] == 0) return out
        val generation = core.generation.value
        if (out[1] != 0) {
            val count = core.meta.value.count
            val revs = IntArray(count)
            // A structural change bumps every slide's stamp, and new slides start at 1. For
            // example, old stamps [2, 5] with a new count of 3 become [3, 6, 1].
            for (i in 0 until count) revs[i] = (slideRevs.getOrNull(i) ?: 0) + 1
            slideRevs = revs
            dirtySlide = -1
            eventChannel.trySend(SlUiEvent.Structural(count, generation))
        } else if (out[2] >= 0) {
            // An index past the stamp array still marks the slide dirty and sends the event, but
            // no stamp is bumped.
            if (out[2] < slideRevs.size) slideRevs[out[2]]++
            dirtySlide = out[2]
            eventChannel.trySend(SlUiEvent.SlideDirty(out[2], generation))
        } else {
            // Applied, but with no single dirty slide, so any earlier one is cleared.
            dirtySlide = -1
        }
        refreshNotesFlag(core, _uiState.value.cur)
        scheduleAutosave()
        return out
    }

    /**
     * Null when no autosave file exists yet for this key and extension.
     */
    private fun autosavePathOrNull(): String? =
        repository.autosaveFile(docKey, srcExt).takeIf { it.exists() }?.absolutePath

    private fun centeredXfrm(w: Float, h: Float): SlideXfrm {
        // With no meta yet, default meta is used. On a 960px-wide slide, a 200px-wide shape gets x
        // = 380.
        val meta = metaNow() ?: SlidesMeta()
        return SlideXfrm.fromPx(
            (meta.slideWpx - w) / 2f, (meta.slideHpx - h) / 2f, w, h
        )
    }

    private fun closeSession() {
        invalidateFormatOps()
        pipeJobs.forEach { it.cancel() }
        pipeJobs.clear()
        autosaveJob?.cancel()
        findJob?.cancel()
        session?.close()
        session = null
    }

    private suspend fun exportBytes(core: SlidesSession, ext: String): ByteArray {
        val bytes = when (ext) {
            "pdf" -> core.exportPdf()
            "odp" -> core.exportOdp()
            else -> core.exportPptx()
        }
        val password = outputPassword
        // Only pptx output gets the password, so pdf and odp bytes are returned unchanged.
        if (ext != "pptx" || password == null) return bytes
        // Encryption runs on the Default dispatcher rather than the caller's.
        return withContext(Dispatchers.Default) { applyOutputPassword(bytes, password) }
    }
}
