package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.newDocumentKey
import com.sysafen.ezteditor.core.engine.SlidesSession

import java.io.ByteArrayInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows one section of the SlidesViewModel class: the entry points for opening a
// document, undo and redo, removing a document password, and rendering or reordering shapes.
// The members below belong to other sections and are used by the code in this section.
//   suspend fun adoptSession(session: SlidesSession, docKey: String, title: String, mode: SlidesMode? = ..., forceSaveAs: Boolean = ...)
//   private fun handleUndoResult(ids: IntArray, session: SlidesSession)
//   private fun invalidateFormatOps()
//   private fun moveFind(delta: Int)
//   private fun needSel(): ShapeSel?
//   private fun op(block: suspend (SlidesSession) -> Unit)
//   private suspend fun refreshNotesFlag(session: SlidesSession, index: Int)
//   private fun rewriteRecoveryForProtection()
//   fun str(id: Int, vararg args: Any): String
//   private fun stripExt(name: String): String
//   private fun toast(message: String, durationMs: Int)
//   fun updateEditStatus()
class SlidesViewModel : ViewModel() {

    private var outputPassword: String? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordRequireSaveAs: Boolean = false
    private var pendingPasswordUri: Uri? = null
    private var protectionDirty: Boolean = false
    private var savedOutputPassword: String? = null
    internal var session: SlidesSession? = null
    private var sourcePasswordProtected: Boolean = false
    private var sourceSizeBytes: Long = 0
    internal var sourceUri: String? = null
    internal val repository: DocumentRepository
    internal val opMutex: Mutex
    internal val _uiState: MutableStateFlow<SlidesUiState>
    internal val _selection: MutableStateFlow<ShapeSel?>
    internal val eventChannel: Channel<SlUiEvent>
    private var sourceFormat: SlidesSourceFormat
    private var pendingPasswordAutosaveName: String
    private var pendingPasswordFormat: String
    private var srcExt: String

    /**
     * Opening runs entirely under opMutex, so it never overlaps another operation. A
     * PasswordRequired or WrongPassword failure keeps the uri and requireSaveAs in the pending
     * fields so the password prompt can retry the open.
     */
    fun openUri(uri: Uri, password: String?, requireSaveAs: Boolean) {
        invalidateFormatOps()
        viewModelScope.launch {
            opMutex.withLock {
                try {
                    val raw = repository.readUri(uri)
                    val bytes = raw.first
                    val display = raw.second
                    toast(str(R.string.sl_opening, display), 1600)
                    // The probe runs on the raw bytes before opening. Its type and
                    // passwordRequired are recorded after a successful open.
                    val probe = OfficeCrypto.probe(bytes, display)
                    // OLE2 compound file signature (D0 CF 11 E0) on a file that is not encrypted OOXML
                    val oleOpen = probe.type != OfficeProtectionType.OOXML && bytes.size >= 4 &&
                        bytes[0] == 0xD0.toByte() && bytes[1] == 0xCF.toByte() &&
                        bytes[2] == 0x11.toByte() && bytes[3] == 0xE0.toByte()
                    // The ODP sniff is only done when the bytes are not an OLE2 compound file. An
                    // OLE2 file is always treated as non-ODP.
                    val odpOpen = if (!oleOpen) {
                        DocKind.sniff(ByteArrayInputStream(bytes), display) == DocKind.ODP
                    } else {
                        false
                    }
                    // Parsing runs on Dispatchers.Default so the main thread is not blocked. A
                    // null result leaves all earlier source and pending-password state untouched.
                    val opened = withContext(Dispatchers.Default) {
                        SlidesSession.open(bytes, display, password)
                    }
                    if (opened == null) {
                        toast(str(R.string.sl_open_fail, SlidesSession.lastError()), 6000)
                        return@launch
                    }
                    // Pending-password state is cleared only after a successful open, so a failed
                    // retry can still prompt again.
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    pendingPasswordFormat = ""
                    pendingPasswordRequireSaveAs = false
                    val fname = display
                    val sourceFormat = slidesSourceFormatForOpen(fname, oleOpen)
                    if (sourceFormat == SlidesSourceFormat.LEGACY_PPT) {
                        toast("Nguồn .ppt — lần lưu đầu sẽ tạo file .pptx mới.", 5000)
                    }
                    // Without requireSaveAs, the uri keeps persistent permission and becomes
                    // sourceUri. With it, sourceUri is null.
                    if (!requireSaveAs) {
                        repository.persistPermission(uri)
                    }
                    sourceUri = if (!requireSaveAs) {
                        uri.toString()
                    } else null
                    srcExt = if (!odpOpen) "pptx" else "odp"
                    this@SlidesViewModel.sourceFormat = sourceFormat
                    sourceSizeBytes = bytes.size.toLong()
                    sourcePasswordProtected = probe.passwordRequired
                    // A password is kept for output only when the probe reports OOXML protection.
                    // savedOutputPassword mirrors it, so protection starts clean.
                    outputPassword = if (password == null || probe.type != OfficeProtectionType.OOXML) {
                        null
                    } else password
                    savedOutputPassword = outputPassword
                    protectionDirty = false
                    val docKey = newDocumentKey("slides")
                    val title = stripExt(fname)
                    adoptSession(opened, docKey, title)
                } catch (e: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = uri
                    pendingPasswordFormat = e.format
                    pendingPasswordRequireSaveAs = requireSaveAs
                    this@SlidesViewModel.eventChannel.trySend(
                        SlUiEvent.RequestPassword(e.format, false),
                    )
                } catch (e: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = uri
                    pendingPasswordRequireSaveAs = requireSaveAs
                    // WrongPassword carries no format here, so the one stored by an earlier
                    // PasswordRequired is reused. If that is blank, "Office" is used instead.
                    val fmt = pendingPasswordFormat
                    val promptFormat = if (fmt.isBlank()) {
                        "Office"
                    } else fmt
                    this@SlidesViewModel.eventChannel.trySend(
                        SlUiEvent.RequestPassword(promptFormat, true),
                    )
                } catch (t: Throwable) {
                    // Any other failure drops the pending retry uri.
                    pendingPasswordUri = null
                    val reason = t.message ?: "?"
                    toast(str(R.string.sl_open_fail, reason), 6000)
                }
            }
        }
    }

    fun previousFind() {
        moveFind(-1)
    }

    fun redo() {
        invalidateFormatOps()
        op { s ->
            _selection.value = null
            handleUndoResult(s.redo(), s)
            refreshNotesFlag(s, _uiState.value.cur)
        }
    }

    fun removeDocumentPassword() {
        outputPassword = null
        // Removing the password counts as a change only when the last saved state had one.
        protectionDirty = null != savedOutputPassword
        rewriteRecoveryForProtection()
        updateEditStatus()
    }

    fun renderShape(
        si: Int,
        shi: Int,
        tx: Float,
        ty: Float,
        tw: Float,
        th: Float,
        zoomFactor: Float,
        bmp: Bitmap,
        onDone: Runnable,
    ) {
        // The session is read before launching. When it is null, nothing is drawn, but onDone
        // still runs so the caller is always called back.
        val s = session
        viewModelScope.launch {
            s?.renderShape(si, shi, tx, ty, tw, th, zoomFactor, bmp)
            onDone.run()
        }
    }

    fun renderThumb(si: Int, bmp: Bitmap, onDone: Runnable) {
        val s = session
        viewModelScope.launch {
            s?.renderThumb(si, bmp)
            onDone.run()
        }
    }

    fun renderTile(
        si: Int,
        tx: Float,
        ty: Float,
        tw: Float,
        th: Float,
        zoomFactor: Float,
        bmp: Bitmap,
        onDone: Runnable,
    ) {
        val s = session
        viewModelScope.launch {
            s?.renderTile(si, tx, ty, tw, th, zoomFactor, bmp)
            onDone.run()
        }
    }

    fun reorderShape(forward: Boolean) {
        // Without a selection, no operation is queued.
        val sel = needSel() ?: return
        op { s ->
            s.reorderShape(sel, forward)
        }
    }

}
