package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SheetsViewModel(application: Application) : AndroidViewModel(application) {
    internal val repository = DocumentRepository(application, ioDispatcher)
    internal var session: SheetSession? = null
    // The document's source URI; Save overwrites it in place when the source allows it.
    internal var sourceUri: String = ""
    private var sourceFormat: SheetsSourceFormat = SheetsSourceFormat.UNKNOWN

    internal var docKey = ""
    internal val _uiState = MutableStateFlow(SheetsUiState())

    internal val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)
    // Serializes engine mutations and saves.
    internal val opMutex = Mutex()
    private val saveFence = SavedGenerationFence()
    private var sourcePasswordProtected = false
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false
    private var srcExt: String = "xlsx" // original source format — Save exports back to it
    private var autosaveJob: Job? = null
    private var exitAfterSaveRequested = false

    var onOffsetsReady: ((Int, FloatArray, FloatArray) -> Unit)? = null
    internal var si = 0
    var displayDensity = 2f

    var viewportWidthPx: Float = 1500f
    internal var sel: GridSelection? = null

    /** Saves in place when the source can be overwritten, otherwise asks for Save As.
     *  When [again] is set, the view model asks to exit once the save completes. */
    fun saveCurrent(again: Boolean) {
        // The exit request is recorded before any early return, so it stays pending when this call
        // ends in a Save As request instead.
        if (again) exitAfterSaveRequested = true
        val sz = sourceUri
        val fmt = saveExt()
        // ODS documents with rich parts would lose data on save: ask for Save As instead.
        if (srcExt == "ods" && session?.meta?.value?.hasRichParts == true) {
            toast(str(R.string.sh_lossy_save_as), 6000); eventChannel.trySend(SheetEvent.RequestSaveAs); return
        }
        // Save As when the source can't be overwritten or the save format differs
        // from the source format.
        if (!canOverwriteSheetsSource(sz, sourceFormat) || fmt != srcExt) {
            eventChannel.trySend(SheetEvent.RequestSaveAs); return
        }
        autosaveJob?.cancel()
        // The save holds opMutex, so no engine mutation can run between export and markSaved.
        val generation = opMutex
        val saveOwner = this
        val uri = sz
        viewModelScope.launch {
            generation.withLock {
                // The session may have been cleared while waiting for the lock; then nothing is
                // written and no event is sent.
                val currentSession = saveOwner.session ?: return@withLock
                runCatching {
                    val bytes = saveOwner.exportBytes(currentSession, fmt)
                    // An empty export counts as a failure, so the source is never overwritten with
                    // zero bytes and the user is offered Save As.
                    if (bytes.isEmpty()) error("empty")
                    saveOwner.repository.writeUri(Uri.parse(uri), bytes)
                    bytes
                }.onSuccess { bytes ->
                    saveOwner.saveFence.markSaved(currentSession.generation.value)
                    // The password just written becomes the baseline that setDocumentPassword
                    // compares against for protectionDirty.
                    saveOwner.sourcePasswordProtected = saveOwner.outputPassword != null
                    saveOwner.savedOutputPassword = saveOwner.outputPassword
                    saveOwner.protectionDirty = false
                    saveOwner.updateEditStatus()
                    saveOwner.toast(saveOwner.str(R.string.sh_saved, saveOwner._uiState.value.title))
                    saveOwner.repository.touchRecent(
                        uri,
                        saveOwner._uiState.value.title,
                        saveOwner.savedRecovery(bytes, fmt),
                        fmt,
                        false,
                        saveOwner.docKey,
                    )
                    saveOwner.repository.saveLastSession(saveOwner.docKey, saveOwner._uiState.value.title, false)
                    saveOwner.eventChannel.trySend(SheetEvent.SaveCompleted)
                    if (saveOwner.exitAfterSaveRequested) {
                        saveOwner.exitAfterSaveRequested = false
                        saveOwner.eventChannel.trySend(SheetEvent.ExitReady)
                    }
                }.onFailure {
                    // The exit request is not cleared on failure.
                    saveOwner.toast(saveOwner.str(R.string.sh_save_fail, it.message ?: "?"), 6000)
                    saveOwner.eventChannel.trySend(SheetEvent.RequestSaveAs)
                }
            }
        }
    }

    /**
     * A password forces xlsx. For a non-xlsx source this differs from srcExt, so saveCurrent asks
     * for Save As. For example, an ods source with a password gives "xlsx" ≠ "ods".
     */
    fun saveExt(): String =
        if (outputPassword != null && srcExt != "xlsx") "xlsx" else srcExt

    fun setActiveSheet(idx: Int) {
        invalidateFormatOps()
        op { session?.setActiveSheet(idx) }
    }

    // Number format code for the selection.
    fun setNumFmt(code: String) {
        if (!canEdit()) return
        // Selection and sheet are captured now, so a later selection change can't redirect the
        // queued op.
        val sel = this.sel
        val si = this.si
        formatOp("num-format") { session?.setNumFmt(si, sel, code) }
    }

    fun setFontSize(size: Float) {
        styleSel(SheetStylePatch(4, fontSize = size))
    }

    fun setFontName(name: String, target: GridSelection, sheetIndex: Int) {
        if (!canEdit()) return
        // The cell count is computed as a Long so large ranges can't overflow Int. For example,
        // 200 rows × 101 columns = 20,200, which exceeds 20,000 and is rejected.
        if ((target.r2 - target.r1 + 1).toLong() * (target.c2 - target.c1 + 1) > 20_000L) {
            toast(str(R.string.sh_sel_too_big))
            return
        }
        // Show the new font right away when the target is the current selection.
        if (sheetIndex == si && target == sel) {
            _uiState.update { it.copy(cellState = it.cellState.copy(fontName = name)) }
        }
        op { session?.setFontName(sheetIndex, target, name) }
    }

    fun setAlignH(a: Int) {
        styleSel(SheetStylePatch(1024, hAlign = a))
    }

    fun setAlignV(a: Int) {
        styleSel(SheetStylePatch(2048, vAlign = a))
    }

    fun setFillColor(argb: Int) {
        styleSel(SheetStylePatch(256, bg = argb))
    }

    fun setTextColor(argb: Int) {
        styleSel(SheetStylePatch(128, color = argb))
    }

    // "all" = interior + outer edges, "outer", "none".
    fun setBorders(kind: String) {
        val edges = when (kind) {
            // edge mask: 15 = outer edges, 31 = interior + outer
            "outer" -> 15
            else -> 31
        }
        // "none" still sends edge mask 31 but with borderPresent 0.
        styleSel(SheetStylePatch(512, borderEdges = edges, borderPresent = if (kind != "none") 1 else 0, borderColor = 0))
    }

    fun setDocumentPassword(password: String) {
        outputPassword = password
        // Setting the password back to the saved one clears the dirty flag.
        protectionDirty = password != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    fun setMode(mode: SheetMode) {
        if (_uiState.value.mode == mode) return
        invalidateFormatOps()
        // A protected sheet blocks EDIT before any state changes, but pending format ops are
        // already invalidated.
        if (mode == SheetMode.EDIT && activeSheetProtected()) {
            toast(str(R.string.sh_sheet_protected), 5000)
            return
        }
        _uiState.update { it.copy(mode = mode, editingCell = false) }
        if (mode == SheetMode.EDIT) {
            toast(str(R.string.sh_edit_mode_toast), 2600)
            return
        }
        eventChannel.trySend(SheetEvent.HideKeyboard)
    }

    fun setZoom(zoom: Float) {
        // Zoom is clamped to 0.5–2.0; for example, 3.0 becomes 2.0.
        _uiState.update { it.copy(zoom = zoom.coerceIn(0.5f, 2.0f)) }
    }

    fun shouldEagerlyAnalyzeSmartActions(): Boolean =
        session?.meta?.value?.sheets?.sumOf { it.cellCount.toLong() }?.let { it <= 75_000L } == true

}
