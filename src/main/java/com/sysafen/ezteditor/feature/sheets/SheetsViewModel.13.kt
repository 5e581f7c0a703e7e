package com.sysafen.ezteditor.feature.sheets

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeCryptoException
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.newDocumentKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel(
    private val repository: DocumentRepository,
) : ViewModel() {

    private var outputPassword: String? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordRequireSaveAs = false
    private var pendingPasswordUri: Uri? = null
    private var protectionDirty = false
    private var savedOutputPassword: String? = null
    private var session: SheetSession? = null
    private var sourcePasswordProtected = false
    private var sourceSizeBytes = 0L
    private var sourceUri: String? = null
    private val opMutex = Mutex()
    private val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)
    private var sourceFormat = SheetsSourceFormat.XLSX
    private var pendingPasswordAutosaveName = ""
    private var pendingPasswordFormat = ""
    private var srcExt = "xlsx"

    companion object

    /** Picked-file / shared-intent ingress; persists read/write permission. */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun openUri(uri: Uri, password: String? = null, requireSaveAs: Boolean = false) {
        // Pending format/style operations belong to the previous document.
        invalidateFormatOps()
        viewModelScope.launch {
            // Holding the lock while opening keeps another operation from reading half-replaced
            // session and source fields.
            opMutex.withLock {
                try {
                val (bytes, name) = repository.readUri(uri)
                toast(str(R.string.sh_opening, name), 1600)

                val detection = OfficeCrypto.probe(bytes, name)
                // Standard OLE magic.
                val cfbfMagic = bytes.size >= 4 &&
                        bytes[0] == 0xD0.toByte() && bytes[1] == 0xCF.toByte() &&
                        bytes[2] == 0x11.toByte() && bytes[3] == 0xE0.toByte()
                // An OLE container that is not encrypted OOXML is a legacy binary workbook.
                val isLegacy = detection.type != OfficeProtectionType.OOXML && cfbfMagic

                val lower = name.lowercase()
                val isCsv = lower.endsWith(".csv")
                val isXlsName = lower.endsWith(".xls")
                // ODS sniffing is skipped for OLE legacy files.
                val isOds = !isLegacy &&
                    DocKind.sniff(bytes.inputStream(), name) == DocKind.ODS

                // Parsing runs on Dispatchers.Default to keep large workbooks off the main thread.
                val opened = withContext(Dispatchers.Default) {
                    sheetSessionOf(bytes, name, password)
                } ?: run {
                    toast(
                        str(R.string.sh_open_fail, SheetSession.lastError()),
                        6000,
                    )
                    // Returning here releases the lock and leaves any pending password retry
                    // untouched.
                    return@launch
                }

                // A successful open clears any pending password retry.
                pendingPasswordUri = null
                pendingPasswordAutosavePath = null
                pendingPasswordAutosaveName = ""
                pendingPasswordFormat = ""
                pendingPasswordRequireSaveAs = false
                if (isLegacy) {
                    toast(
                        "\u0110\u00e3 nh\u1eadp .xls (gi\u00e1 tr\u1ecb, \u0111\u1ecbnh d\u1ea1ng v\u00e0 b\u1ed1 c\u1ee5c); c\u00f4ng th\u1ee9c gi\u1eef k\u1ebft qu\u1ea3 cache. H\u00e3y l\u01b0u th\u00e0nh .xlsx.",
                        6000,
                    )
                }

                // A Save As open keeps no persisted permission and no sourceUri, so the picked
                // file is never written back in place.
                if (!requireSaveAs) repository.persistPermission(uri)
                sourceUri = if (requireSaveAs) null else uri.toString()
                // Only ODS keeps its own extension; CSV and legacy input are given "xlsx".
                srcExt = if (isOds) "ods" else "xlsx"
                // A .xls name counts as legacy even without the OLE header, and the CSV check
                // applies only when neither holds.
                sourceFormat = if (!isLegacy && !isXlsName) {
                    if (isCsv) SheetsSourceFormat.CSV else SheetsSourceFormat.XLSX
                } else {
                    SheetsSourceFormat.LEGACY_XLS
                }
                sourceSizeBytes = bytes.size.toLong()
                sourcePasswordProtected = detection.passwordRequired
                // Only an OOXML open password is kept to re-protect the file on save.
                outputPassword = if (detection.type == OfficeProtectionType.OOXML) password else null
                // Saved and current passwords start equal, so the freshly opened file has no
                // protection change to write.
                savedOutputPassword = outputPassword
                protectionDirty = false
                adoptSession(
                    opened,
                    newDocumentKey("sheet"),
                    name.substringBeforeLast('.'),
                )
                } catch (e: OfficeCryptoException.PasswordRequired) {
                    pendingPasswordUri = uri
                    pendingPasswordFormat = e.format
                    pendingPasswordRequireSaveAs = requireSaveAs
                    eventChannel.trySend(SheetEvent.RequestPassword(e.format, false))
                } catch (e: OfficeCryptoException.WrongPassword) {
                    // The format captured by the earlier PasswordRequired is left as is, so a
                    // retry prompt names the same format.
                    pendingPasswordUri = uri
                    pendingPasswordRequireSaveAs = requireSaveAs
                    // Reuses the format captured by the earlier password request.
                    val fmt = pendingPasswordFormat.ifBlank { "Office" }
                    eventChannel.trySend(SheetEvent.RequestPassword(fmt, true))
                } catch (e: Throwable) {
                    // Any other failure drops the pending retry, so a later password prompt cannot
                    // reopen this uri.
                    pendingPasswordUri = null
                    toast(str(R.string.sh_open_fail, e.message ?: "?"), 6000)
                }
            }
        }
    }

}
