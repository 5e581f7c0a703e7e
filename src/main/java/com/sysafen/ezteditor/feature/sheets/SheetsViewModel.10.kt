package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class SheetsViewModel @Inject constructor(
    app: Application,
    private val repository: DocumentRepository
) : AndroidViewModel(app) {

    companion object

    private val opMutex: Mutex
    private val _uiState: MutableStateFlow<SheetsUiState>
    val uiState: StateFlow<SheetsUiState>
    private val _gridInfo: MutableStateFlow<GridInfo>
    val gridInfo: StateFlow<GridInfo>
    val documentFonts: StateFlow<List<String>>
    val fontRevision: StateFlow<Long>
    val editStatus: StateFlow<DocumentEditStatus>
    val findState: StateFlow<FindReplaceState>
    val formulaWorkbookIndex: StateFlow<FormulaWorkbookIndex>
    private val eventChannel: Channel<SheetEvent>
    val events: Flow<SheetEvent>
    private val saveFence: SavedGenerationFence

    private var autosaveJob: Job? = null
    var onOffsetsReady: ((Int, FloatArray, FloatArray) -> Unit)? = null
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false

    fun exportAs(uri: Uri, ext: String) {
        // Only non-PDF exports cancel the pending autosave, because an export in the save format
        // swaps in a new session that an autosave would otherwise race.
        if (ext != "pdf") {
            autosaveJob?.cancel()
        }
        toast(str(R.string.sh_creating_file, ext), 1800)
        viewModelScope.launch {
            // The mutex holds the session steady across export, reopen and adoption; with no
            // session the coroutine ends after the "creating" toast.
            opMutex.withLock {
                val currentSession = session ?: return@launch
                runCatching {
                    val bytes = exportBytes(currentSession, ext)
                    // Empty output counts as failure, so no file is written.
                    if (bytes.isEmpty()) error("empty")
                    val writtenUri = repository.writeNewUri(uri, bytes, ext)
                    Pair(bytes, writtenUri)
                }.onSuccess { exported ->
                    toast(str(R.string.sh_export_done, _uiState.value.title + "." + ext))
                    // Only an export in the save format rebinds the document to the new URI; other
                    // formats just write a copy.
                    if (ext != saveExt()) return@launch
                    repository.persistPermission(exported.second)
                    sourceUri = exported.second.toString()
                    sourceSizeBytes = exported.first.size.toLong(); srcExt = ext
                    sourceFormat = SheetsSourceFormat.XLSX; sourcePasswordProtected = outputPassword != null
                    val replacement = if (ext == "ods") {
                        SheetSession.openOds(getApplication(), exported.first, _uiState.value.title + ".ods")
                    } else {
                        SheetSession.openXlsx(getApplication(), exported.first, outputPassword)
                    }
                    check(replacement != null) { SheetSession.lastError().toString() }
                    val currentDocKey = docKey
                    adoptSession(replacement, currentDocKey, _uiState.value.title, _uiState.value.mode)
                    // The saved mark uses the replacement session's generation, so edit status
                    // starts clean against the reopened file.
                    saveFence.markSaved(replacement.generation.value.toInt()); savedOutputPassword = outputPassword
                    protectionDirty = false; updateEditStatus()
                    repository.touchRecent(sourceUri, _uiState.value.title, savedRecovery(exported.first, srcExt ?: ""), recentExt(), false, docKey)
                    repository.saveLastSession(docKey, _uiState.value.title, false); eventChannel.trySend(SheetEvent.SaveCompleted)
                    // Exit is signalled only after a successful save; the failure path clears the
                    // request instead.
                    if (exitAfterSaveRequested) { exitAfterSaveRequested = false; eventChannel.trySend(SheetEvent.ExitReady) }
                }.onFailure { error -> toast(str(R.string.sh_export_err, error.message ?: "?"), 6000); exitAfterSaveRequested = false }
            }
        }
    }

    // Zooms so that the used columns fill the viewport width.
    fun fitScreen() = op {
        // Clamped to at least 4 and at most 0x3FFE columns, so reading maximumRow + 1 offsets
        // stays bounded; maxCol 2 reads 5 offsets.
        val maximumRow = minOf(maxOf(_gridInfo.value.maxCol, 4), 0x3FFE)
        val offsets = it.colOffsets(si, 0, maximumRow + 1)
        if (offsets.isEmpty()) return@op
        val last = offsets[offsets.size - 1] + 34f
        // Example: 1080 px at density 3 gives 360 dp, minus 4 is 356; a last offset of 178 gives
        // zoom 2.
        val zoom = (viewportWidthPx / displayDensity - 4f) / last
        setZoom(zoom)
    }

    fun goTo(text: String) {
        val range = sheetParseRange(text)
        // Unparseable text only toasts; selection stays unchanged.
        if (range == null) { toast(str(R.string.sh_goto_bad)); return }
        eventChannel.trySend(SheetEvent.SelectCell(range, true)); onSelectionChanged(range)
    }

    fun hasDocumentPassword(): Boolean = outputPassword != null

    private var docKey: String? = null
    private var sourceUri: String? = null
    private var sourceSizeBytes: Long = 0L
    private var sourceFormat: SheetsSourceFormat? = null
    private var sourcePasswordProtected: Boolean = false
    private var srcExt: String? = null

    private var session: SheetSession? = null

    private var si = 0
    private lateinit var sel: GridSelection
    var viewportWidthPx = 0f; private set
    var displayDensity = 0f; private set
    private var exitAfterSaveRequested = false

    fun hasUndo(): Boolean = _uiState.value.canUndo
    fun hasRedo(): Boolean = _uiState.value.canRedo

    fun insCols() {
        if (!canEdit()) return
        op { s ->
            val b = SheetOpBatch(); b.insCols(si, sel.c1, span(false))
            applyTracked(s, b)
        }
    }
}
