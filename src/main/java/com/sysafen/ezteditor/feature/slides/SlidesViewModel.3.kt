package com.sysafen.ezteditor.feature.slides

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SlidesSession
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SlidesViewModel : ViewModel() {

    private lateinit var repository: DocumentRepository

    private val opMutex = Mutex()

    internal val eventChannel = Channel<SlUiEvent>()

    /** Active presentation session. */
    internal var session: SlidesSession? = null
    /** Content URI of the loaded document. */
    internal var sourceUri: String? = null
    /** Lower-cased extension of the loaded file ("pptx"/"odp"). */
    private var srcExt: String = ""
    private var sourceFormat: SlidesSourceFormat? = null
    private var sourceSizeBytes: Long = 0L
    private var sourcePasswordProtected = false
    private var outputPassword: String? = null
    private var savedOutputPassword: String? = null
    private var protectionDirty = false
    private val saveFence = SavedGenerationFence(this)

    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName: String = ""
    private var pendingPasswordFormat: String = ""

    // Reopens an autosaved file; password problems are handed to the UI as a password request.
    private fun openAutosave(path: String, mode: String, password: String? = null) {
        viewModelScope.launch {
            opMutex.withLock {
                try {
                    val bytes = repository.readAutosave(path)
                    if (bytes == null) {
                        toast(str(R.string.sl_open_fail, path), 6000)
                    } else {
                        // A file with no extension is treated as pptx; line 73 then maps every
                        // extension other than "odp" to "pptx".
                        val ext = File(path).extension.lowercase().ifEmpty { "pptx" }
                        val fileName = File(path).name
                        val protection = OfficeCrypto.probe(bytes, fileName)
                        // Parsing runs off the main thread; the state below is assigned only after
                        // it returns.
                        val s = withContext(Dispatchers.Default) {
                            openAutosaveSession(
                                bytes = bytes,
                                path = path,
                                password = password
                            )
                        }
                        if (s != null) {
                            pendingPasswordUri = null
                            pendingPasswordAutosavePath = null
                            pendingPasswordAutosaveName = ""
                            pendingPasswordFormat = ""
                            sourceUri = null
                            srcExt = if (ext == "odp") "odp" else "pptx"
                            sourceFormat = SlidesSourceFormat.GENERATED
                            sourceSizeBytes = bytes.size.toLong()
                            sourcePasswordProtected = protection.passwordRequired
                            // The password is kept only for OOXML protection and is null for every
                            // other type. The saved copy matches it, so protection starts out
                            // clean.
                            outputPassword = password.takeIf {
                                protection.type == OfficeProtectionType.OOXML
                            }
                            savedOutputPassword = outputPassword
                            protectionDirty = false
                            // "deck.pptx" gives "deck"; a name with no dot is kept whole.
                            val dispName = fileName.substringBeforeLast(".", fileName)
                            adoptSession(s, dispName, mode)
                            // An autosave has no source URI, so after adoption the document counts
                            // as unsaved.
                            saveFence.markUnsaved()
                            updateEditStatus()
                        } else {
                            toast(str(R.string.sl_open_fail, SlidesSession.lastError()), 6000)
                        }
                    }
                } catch (e: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    // This field holds the mode, not a file name, kept with the path so the same
                    // autosave can be reopened after a password prompt.
                    pendingPasswordAutosaveName = mode
                    pendingPasswordFormat = e.format
                    // The channel is rendezvous, so trySend delivers only if a collector is
                    // waiting at that moment.
                    eventChannel.trySend(SlUiEvent.RequestPassword(e.format, incorrect = false))
                } catch (e: OfficeCryptoException.WrongPassword) {
                    pendingPasswordUri = null
                    pendingPasswordAutosavePath = path
                    pendingPasswordAutosaveName = mode
                    // WrongPassword carries no format, so the format recorded by an earlier
                    // PasswordRequired is reused, or "Office" if none was recorded.
                    eventChannel.trySend(
                        SlUiEvent.RequestPassword(
                            pendingPasswordFormat.ifBlank { "Office" },
                            incorrect = true
                        )
                    )
                } catch (e: Throwable) {
                    // Only the autosave path and mode are cleared here; the pending URI and format
                    // stay as they were.
                    pendingPasswordAutosavePath = null
                    pendingPasswordAutosaveName = ""
                    toast(str(R.string.sl_open_fail, e.message ?: "?"), 6000)
                }
            }
        }
    }

}
