package com.sysafen.ezteditor.feature.editor

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EditorViewModel(
    private val repository: DocumentRepository,
    private val preferences: AppPreferences,
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditorUiState())
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    private val opMutex = Mutex()
    private var session: EditorSession? = null
    private var sourceUri: String? = null
    private var sourceFormat: EditorSourceFormat = EditorSourceFormat.UNSAVED
    private var srcExt: String = "docx"
    private var sourceSizeBytes: Long = 0L
    private var sourcePasswordProtected: Boolean = false
    private val saveFence = SavedGenerationFence()
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName: String = ""
    private var pendingPasswordFormat: String = ""
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty: Boolean = false

    // Opens an autosaved document: reads it, probes and applies its password, and reports errors.
    private fun openAutosave(path: String, name: String, password: String?) {
        viewModelScope.launch {
            // Held for the whole open so it cannot interleave with other operations that also take
            // this lock and change the session and source fields.
            opMutex.withLock {
                _uiState.update { it.copy(isLoading = true) }
                try {
                    val bytes = repository.readAutosave(path)
                    if (bytes == null) {
                        toast(str(R.string.ed_open_fail, path), 6000)
                        return@launch
                    }
                    // A path with no extension is treated as "docx"; for example, "draft" is
                    // probed as "$name.docx".
                    val ext = File(path).extension.ifEmpty { "docx" }
                    // The protection kind is probed before decrypting because it decides below
                    // whether the password is kept.
                    val secretKind = OfficeCrypto.probe(bytes, "$name.$ext")
                    val session =
                        withContext(Dispatchers.Default) {
                            openAutosaveSession(bytes, name, ext, password)
                        }
                    if (session == null) {
                        toast(str(R.string.ed_open_fail, EditorSession.lastError()), 6000)
                        return@launch
                    }
                    // Pending-password state is cleared only after a successful open, so a failed
                    // retry still knows which autosave to reopen.
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    pendingPasswordFormat = ""
                    // An autosave has no user destination, so later saves have no source URI to
                    // write back to.
                    sourceUri = null
                    sourceFormat = EditorSourceFormat.UNSAVED
                    sourceSizeBytes = bytes.size.toLong()
                    sourcePasswordProtected = secretKind.passwordRequired
                    // The password is kept only for OOXML-protected files.
                    outputPassword = password?.takeIf { secretKind.type == OfficeProtectionType.OOXML }
                    savedOutputPassword = outputPassword
                    // The saved password matches the current one, so no protection change counts
                    // as pending.
                    protectionDirty = false
                    adoptSession(session, File(path).name.substringBeforeLast('.'))
                    srcExt = ext
                    saveFence.markUnsaved()
                    updateEditStatus()
                } catch (required: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = name
                    pendingPasswordFormat = required.format
                    eventChannel.trySend(UiEvent.RequestPassword(required.format, false))
                } catch (wrong: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = name
                    eventChannel.trySend(UiEvent.RequestPassword(pendingPasswordFormat.ifBlank { "Office" }, true))
                } catch (error: Throwable) {
                    // Any other failure drops the autosave retry target.
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    toast(str(R.string.ed_open_fail, error.message ?: "?"), 6000)
                } finally {
                    // Runs on every exit, including the early returns above, so the loading flag
                    // never stays set.
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        }
    }
}
