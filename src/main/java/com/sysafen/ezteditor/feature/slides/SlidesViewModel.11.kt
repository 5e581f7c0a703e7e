package com.sysafen.ezteditor.feature.slides

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentFamily
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file covers the last part of SlidesViewModel: the smart-action document context and
// snapshot, the slide show start, the text style toggles, undo, and find and replace.
// Members used here that are declared in the other parts:
//   private fun handleUndoResult(undone: IntArray, session: SlidesSession)
//   private fun invalidateFormatOps()
//   private fun op(block: suspend (SlidesSession) -> Unit)
//   private fun openAutosave(path: String, name: String?, password: String?)
//   private fun recentExt(): String
//   fun refreshFindMatches()
//   private suspend fun refreshNotesFlag(session: SlidesSession, cur: Int)
//   fun str(id: Int, vararg args: Any): String
//   private fun textStyle(id: Int, ..., style0: Float, ..., listMode: Int)
//   private fun toast(text: String, ...)
//   private fun toggleTextStyle(id: Int, mask: Int, edit: (...) -> ...)
//   fun documentHasChanges(): Boolean
//   fun hasDocumentPassword(): Boolean
//   fun openUri(uri: Uri, password: String?, requireSaveAs: Boolean)
class SlidesViewModel : ViewModel() {

    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordRequireSaveAs: Boolean = false
    private var pendingPasswordUri: Uri? = null
    private var session: SlidesSession? = null
    private var sourceSizeBytes: Long = 0L
    private val opMutex = Mutex()
    private val _uiState = MutableStateFlow(SlidesUiState())
    private val _selection = MutableStateFlow<ShapeSel?>(null)
    private val _findState = MutableStateFlow(FindReplaceState())
    private var titleName: String = "presentation"
    private var pendingPasswordAutosaveName: String? = null
    private var bulletOn = HashSet<String>()
    private var lineWpx: Int = 1

    suspend fun smartDocumentContext(): SmartDocumentContext? = opMutex.withLock {
        val session = session ?: return@withLock null
        val meta = session.refreshMeta()
        var hasNotes = false
        // slide text, each chunk labelled with its slide, capped at 65536 characters
        val text = buildString {
            for (chunk in session.searchChunks()) {
                // The cap is checked only before each chunk, so a chunk that starts below 65536 is
                // still cut to fit by the take() calls. Notes in chunks after the cap never set
                // hasNotes.
                if (length >= 65536) break
                if (chunk.isNotes && !chunk.text.isBlank()) hasNotes = true
                if (length > 0) append('\n')
                // Slide indexes start at 0 but labels start at 1, so chunk.slide 0 as notes reads
                // "[Slide 1 notes] ".
                val label = "[Slide " + (chunk.slide + 1) + (if (chunk.isNotes) " notes" else "") + "] "
                // The label itself is cut to the remaining room, so the total length never goes
                // past 65536.
                append(label.take(65536 - length))
                if (length < 65536) {
                    append(chunk.text.take(65536 - length))
                }
            }
        }
        SmartDocumentContext(
            SmartDocumentFamily.SLIDES,
            titleName,
            recentExt(),
            sourceSizeBytes,
            slideCount = meta.count,
            tableCount = meta.tableCount,
            text = text,
            lossy = meta.lossy,
            hasNotes = hasNotes,
            passwordProtected = hasDocumentPassword(),
            hasUnsavedChanges = documentHasChanges(),
        )
    }

    suspend fun smartDocumentSnapshot(id: SmartActionId): SmartDocumentSnapshot? = opMutex.withLock {
        val session = session ?: return@withLock null
        val bytes = session.exportPptx()
        // Characters not allowed in file names become underscores, so "Q1/Q2" gives "Q1_Q2". A
        // blank result falls back to "presentation".
        val safeName = Regex("[\\\\/:*?\"<>|]").replace(titleName, "_").ifBlank { "presentation" }
        // The export runs under opMutex, but the temp file is written on the IO dispatcher.
        // createTempFile puts a random part between the prefix and the suffix.
        val file = withContext(Dispatchers.IO) {
            File.createTempFile("smart-", "-$safeName.pptx").apply { writeBytes(bytes) }
        }
        SmartDocumentSnapshot(
            file.absolutePath,
            "$safeName.pptx",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            SmartDocumentFamily.SLIDES,
            "pptx",
        )
    }

    fun startShow() {
        // A show starts only when there are slides and none is already running. Clearing the
        // selection first leaves no shape selected during the show.
        if (_uiState.value.count > 0 && !_uiState.value.presenting) {
            _selection.value = null
            _uiState.update { it.copy(ribbonOpen = false, presenting = true) }
        }
    }

    fun stepLineWidth(dir: Int): Int {
        // The width stays within 1 to 6 px and is returned even when no shape is selected.
        lineWpx = (lineWpx + dir).coerceIn(1, 6)
        _selection.value?.let { s ->
            // keep the shape's existing line color; black when it has none
            val col = s.info.lineArgb.takeIf { it != 0 } ?: 0xFF000000.toInt()
            op { session -> session.setShapeLine(s.slideIdx, s.shapeId, col, lineWpx) }
        }
        return lineWpx
    }

    fun stepSize(dir: Int) {
        // A missing or zero size counts as 18 pt. The size is rounded before stepping, so 10.6
        // with dir -1 gives 10, kept within 6 to 96.
        val cur = _selection.value?.info?.sizePt?.takeIf { it > 0f } ?: 18f
        val next = (Math.round(cur) + dir).coerceIn(6, 96)
        textStyle(16, style0 = next.toFloat())
    }

    fun submitPassword(password: String) {
        // A pending autosave takes priority over a pending Uri. When neither is set, the password
        // is ignored.
        val pendingPasswordAutosavePath = pendingPasswordAutosavePath
        if (pendingPasswordAutosavePath != null) {
            openAutosave(pendingPasswordAutosavePath, pendingPasswordAutosaveName, password)
            return
        }
        val pendingPasswordUri = pendingPasswordUri
        if (pendingPasswordUri != null) {
            openUri(pendingPasswordUri, password, pendingPasswordRequireSaveAs)
        }
    }

    fun titleNow(): String = titleName

    fun toggleBold() = toggleTextStyle(1, 1, FontEditOps::setBold)

    fun toggleBullet() {
        val s = _selection.value
        if (s == null) {
            toast(str(R.string.sl_need_text))
            return
        }
        // Bullet state is kept per "slide:shape" key in this view model, not read from the shape.
        // listMode 2 turns bullets on and 1 turns them off.
        val key = "${s.slideIdx}:${s.shapeId}"
        val was = bulletOn.contains(key)
        if (!was) bulletOn.add(key) else bulletOn.remove(key)
        textStyle(128, listMode = if (was) 1 else 2)
    }

    fun toggleItalic() = toggleTextStyle(2, 2, FontEditOps::setItalic)

    fun toggleRibbon(open: Boolean?) {
        val z = open ?: !_uiState.value.ribbonOpen
        _uiState.update { it.copy(ribbonOpen = z) }
    }

    fun toggleStrike() = toggleTextStyle(256, 8, FontEditOps::setStrike)

    fun toggleUnderline() = toggleTextStyle(4, 4, FontEditOps::setUnderline)

    fun undo() {
        invalidateFormatOps()
        op { session ->
            _selection.value = null
            handleUndoResult(session.undo(), session)
            refreshNotesFlag(session, _uiState.value.cur)
        }
    }

    fun updateFindReplace(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        val old = _findState.value
        // A changed replacement alone keeps the current match and skips refreshing the matches.
        val changed = query != old.query || matchCase != old.matchCase || wholeWord != old.wholeWord
        _findState.value = old.copy(
            visible = true,
            query = query,
            replacement = replacement,
            matchCase = matchCase,
            wholeWord = wholeWord,
            current = if (changed) -1 else old.current,
        )
        if (changed) refreshFindMatches()
    }
}
