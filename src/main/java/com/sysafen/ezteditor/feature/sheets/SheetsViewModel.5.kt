package com.sysafen.ezteditor.feature.sheets

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SheetSession
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel(
  private val repository: DocumentRepository
) : ViewModel() {
  
  private val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)
  
  private val opMutex = Mutex()
  
  private var session: SheetSession? = null
  
  private var sourceUri: String? = null
  
  private var srcExt = ""
  
  private var sourceFormat = SheetsSourceFormat.NONE

  private val saveFence = SavedGenerationFence()
  
  private var sourceSizeBytes = 0L
  
  private var sourcePasswordProtected = false
  
  private var outputPassword: String? = null
  
  private var savedOutputPassword: String? = null
  
  private var protectionDirty = false
  
  private var pendingPasswordUri: Uri? = null
  
  private var pendingPasswordAutosavePath: String? = null
  
  private var pendingPasswordAutosaveName: String = ""
  
  private var pendingPasswordFormat: String = ""
  
  companion object
  
  // Reopens an autosaved spreadsheet; asks for a password when the file is protected.
  private fun openAutosave(path: String, displayName: String, password: String? = null) {
    viewModelScope.launch {
      // Opens run one at a time so the session and source fields are never half-updated by a
      // parallel open.
      opMutex.withLock {
        try {
          val bytes = repository.readAutosave(path)
          if (bytes == null) {
            toast(str(R.string.sh_open_fail, path), 6000)
            return@launch
          }
          val ext = File(path).extension.lowercase().ifEmpty { "xlsx" }
          val probe = OfficeCrypto.probe(bytes, File(path).name)
          val h =
              withContext(Dispatchers.Default) {
                if (password == null) SheetSession.openBytes(bytes, ext)
                else SheetSession.openBytesWithPassword(bytes, password, ext)
              }
          if (h != null) {
            pendingPasswordUri = null
            pendingPasswordAutosavePath = null
            pendingPasswordAutosaveName = ""
            pendingPasswordFormat = ""
            sourceUri = null
            // Any extension other than "ods" is saved as xlsx.
            srcExt = if (ext == "ods") "ods" else "xlsx"
            sourceFormat = SheetsSourceFormat.GENERATED
            sourceSizeBytes = bytes.size.toLong()
            sourcePasswordProtected = probe.passwordRequired
            // The password is kept only for OOXML files, so a later save can encrypt with it
            // again; other protected formats are saved without one.
            outputPassword =
                if (password != null && probe.type == OfficeProtectionType.OOXML) password
                else null
            savedOutputPassword = outputPassword
            protectionDirty = false
            adoptSession(h, File(path).name.substringBeforeLast('.'), displayName)
            // The reopened copy has no source URI, so it starts as unsaved.
            saveFence.markUnsaved()
            updateEditStatus()
          } else {
            toast(str(R.string.sh_open_fail, SheetSession.lastError()), 6000)
          }
        } catch (e: OfficeCryptoException.PasswordRequired) {
          // Remember the autosave target and clear the URI so a password retry reopens this same
          // file.
          pendingPasswordUri = null
          pendingPasswordAutosavePath = path
          pendingPasswordAutosaveName = displayName
          pendingPasswordFormat = e.format
          // trySend never suspends while the mutex is held; if the buffer is full the request is
          // dropped.
          eventChannel.trySend(SheetEvent.RequestPassword(e.format, false))
        } catch (e: OfficeCryptoException.WrongPassword) {
          pendingPasswordUri = null
          pendingPasswordAutosavePath = path
          pendingPasswordAutosaveName = displayName
          // A wrong-password failure gives no format here, so reuse the one recorded by the
          // earlier PasswordRequired, or "Office" if none was recorded.
          val format = pendingPasswordFormat.ifBlank { "Office" }
          eventChannel.trySend(SheetEvent.RequestPassword(format, true))
        } catch (e: Throwable) {
          // Clear the pending autosave so a later retry does not reopen this failed path.
          pendingPasswordAutosavePath = null
          pendingPasswordAutosaveName = ""
          toast(str(R.string.sh_open_fail, e.message ?: "?"), 6000)
        }
      }
    }
  }
  
}
