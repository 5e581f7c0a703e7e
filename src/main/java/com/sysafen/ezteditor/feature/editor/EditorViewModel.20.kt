package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.newDocumentKey
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class EditorViewModel @Inject constructor(
    private val repository: DocumentRepository,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditorUiState())

    /**
     * CONFLATED keeps only the newest unread event, so trySend never fails for lack of space but
     * may replace an earlier event.
     */
    private val eventChannel = Channel<UiEvent>(Channel.CONFLATED)

    /** Engine handle for the document in flight. */
    private var session: EditorSession? = null

    /** Serializes document operations. */
    private val opMutex = Mutex()

    // Details of the currently opened source document.
    private var sourceUri: String? = null
    private var sourceFormat: EditorSourceFormat? = null
    private var sourceSizeBytes: Long = 0L
    private var sourcePasswordProtected: Boolean = false
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty: Boolean = false
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordRequireSaveAs = false
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName = ""
    private var pendingPasswordFormat = ""

    fun openUri(uri: Uri, password: String? = null, requireSaveAs: Boolean = false) {
        invalidateFormatOps()
        viewModelScope.launch {
            opMutex.withLock {
                _uiState.update { it.copy(loading = true) }
                try {
                    val (bytes, name) = repository.readUri(uri)
                    val probe = OfficeCrypto.probe(bytes, name)
                    // Password-protected OOXML is opened as DOCX unless the name ends in ".doc"
                    // (any case); everything else is detected from the bytes and name.
                    val format = if (probe.type == OfficeProtectionType.OOXML && !name.endsWith(".doc", true)) {
                        EditorSourceFormat.DOCX
                    } else {
                        editorSourceFormatForOpen(bytes, name)
                    }
                    toast(str(R.string.ed_opening, name), 1600)
                    // Parsing runs off the main thread while the mutex is still held.
                    val opened = withContext(Dispatchers.Default) {
                        openDocument(bytes, name, password)
                    }
                    if (opened != null) {
                        pendingPasswordUri = null
                        pendingPasswordAutosavePath = null
                        pendingPasswordAutosaveName = ""
                        pendingPasswordFormat = ""
                        pendingPasswordRequireSaveAs = false
                        if (!requireSaveAs) repository.persistPermission(uri)
                        // With requireSaveAs the source URI is neither persisted nor recorded, so
                        // saving needs a new target.
                        sourceUri = if (requireSaveAs) null else uri.toString()
                        sourceFormat = format
                        sourceSizeBytes = bytes.size.toLong()
                        sourcePasswordProtected = probe.passwordRequired
                        // A password is kept for saving only when the source used OOXML
                        // protection; other protected formats get null.
                        outputPassword = password?.takeIf { probe.type == OfficeProtectionType.OOXML }
                        savedOutputPassword = outputPassword
                        protectionDirty = false
                        val key = newDocumentKey("doc")
                        adoptSession(opened, key)
                    } else {
                        // A null result means the engine refused the file; its own last error is
                        // shown.
                        toast(str(R.string.ed_open_fail, EditorSession.lastError()), 6000)
                    }
                } catch (required: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = uri
                    pendingPasswordFormat = required.format
                    pendingPasswordRequireSaveAs = requireSaveAs
                    eventChannel.trySend(UiEvent.RequestPassword(required.format, false))
                } catch (wrongPassword: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = uri
                    pendingPasswordRequireSaveAs = requireSaveAs
                    // A wrong password reuses the format recorded by the earlier PasswordRequired,
                    // or "Office" if none was recorded; true marks this as a retry.
                    eventChannel.trySend(
                        UiEvent.RequestPassword(
                            pendingPasswordFormat.ifBlank { "Office" },
                            true
                        )
                    )
                } catch (error: Throwable) {
                    // Any other failure drops the pending URI, so a later password prompt cannot
                    // retry this file.
                    pendingPasswordUri = null
                    toast(str(R.string.ed_open_fail, error.message ?: "?"), 6000)
                } finally {
                    // Runs on every path, so loading never stays true after an open ends.
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    fun previousFind() = moveFind(-1)
    fun previousProofreadIssue() = moveProofreadIssue(-1)

}
