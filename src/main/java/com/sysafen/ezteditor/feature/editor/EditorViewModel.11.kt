package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.PageSetup
import com.sysafen.ezteditor.core.engine.SelectionState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

class EditorViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private lateinit var docKey: String
    private val repository = DocumentRepository()
    private val opMutex = kotlinx.coroutines.sync.Mutex()

    private var booted = false
    private var proofreadPreviewApplied = false
    private var proofreadPreviewEverMutated = false
    private var proofreadSourceWasDirty = false
    private var exitAfterSaveRequested = false
    private var pendingPasswordUri: Uri? = null
    private var pendingPasswordAutosavePath: String? = null
    private var pendingPasswordAutosaveName: String = ""
    private var pendingPasswordFormat: String = ""
    private var pendingPasswordRequireSaveAs = false
    private var pendingTypingFormat: PendingTypingFormat? = null
    private var nativeSelectionState: SelectionState? = null

    private val _uiState = MutableStateFlow(
        EditorUiState(
            fontNames = FONT_NAMES,
            hasExternalFileManagerApp = Intents.hasExternalFileManagerApp(application)
        )
    )

    private val _selState = MutableStateFlow(SelectionState())
    private val _editStatus = MutableStateFlow(DocumentEditStatus())
    private val _proofreadReview = MutableStateFlow<ProofreadReviewState?>(null)
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    private var session: EditorSession? = null
    private var anchor: DocPosition? = null
    private var focus: DocPosition? = null
    private suspend fun syncSavedSnapshot(bytes: ByteArray, name: String): String? = runCatching {
        repository.autosave(docKey, bytes, name)
    }.getOrElse {
        // The snapshot could not be stored: drop the autosave, ignoring any failure there.
        runCatching { repository.discardAutosave(docKey, name) }
        null
    }
    private suspend fun syncSelectionFromNative(native: EditorSession) {
        val r = native.selectionRange()
        anchor = r.first
        focus = r.second
    }
    /**
     * trySend never suspends, so a toast is dropped when the buffer is full.
     */
    private fun toast(text: String, durationMs: Int = 3800) {
        eventChannel.trySend(UiEvent.Toast(text, durationMs))
    }
    private fun toggleBoldPredicate(s: SelectionState) = s.bold
    private fun toggleItalicPredicate(s: SelectionState) = s.italic
    private fun toggleUnderlinePredicate(s: SelectionState) = s.underline
    private fun toggleStrikePredicate(s: SelectionState) = s.strike

    private fun toggleFmt(bit: Int, own: (SelectionState) -> Boolean) {
        // With no range, this flips the format for the caret by inverting the current selection
        // state.
        if (!hasRange()) {
            runFmt(bit, !own(_selState.value))
            return
        }
        val r = selRange()
        val s = r.first
        val e = r.second
        formatOp("toggle-$bit", true, toggleFmtBlock(own, s, e, bit))
    }

    private fun updateEditStatus() {
        _editStatus.value = DocumentEditStatus(
            dirty = documentHasChanges(),
            canUndo = hasUndo(),
            canRedo = hasRedo(),
        )
    }

    private fun updatePendingTyping(update: (PendingTypingFormat) -> PendingTypingFormat) {
        // With no pending format yet, the edit starts from the current selection formatting.
        val next = update(pendingTypingFormat ?: PendingTypingFormat.from(_selState.value))
        pendingTypingFormat = next
        _selState.value = next.reflect(nativeSelectionState)
    }

    /**
     * Counts UTF-8 bytes, not characters: "a" gives 1 and "é" gives 2.
     */
    private fun utf8Length(text: String): Int = text.toByteArray(Charsets.UTF_8).size

    fun acceptAllProofreadIssues() {
        val state = _proofreadReview.value ?: return
        // Ignored while the review is busy, so decisions cannot change under a running load, apply
        // or export.
        if (state.loading || state.applying || state.exporting) return
        // Earlier decisions are kept, but every issue in the review is overwritten: one with a
        // blank replacement becomes IGNORED, since there is nothing to substitute.
        val decisions = buildMap {
            putAll(state.decisions)
            state.review.issues.forEach { issue ->
                set(
                    issue.id,
                    if (state.replacement(issue).isNotBlank()) ProofreadDecision.ACCEPTED else ProofreadDecision.IGNORED,
                )
            }
        }
        applyProofreadPreview(
            state,
            state.copy(decisions = decisions),
            state.activeIndex,
        )
    }

    fun acceptProofreadIssue() {
        decideProofreadIssue(ProofreadDecision.ACCEPTED)
    }

    fun applyBg(argb: Int) = runFmt(32, false, bgArgb = argb)
    internal fun applyColor(argb: Int, target: TextFormattingTarget) = runFmt(16, false, argb = argb, target = target)

    fun applyPageSetup(ps: PageSetup) {
        op(applyPageSetupBlock(ps, this))
    }

    fun applyTablePreset(preset: Int) =
        formatCurrentTable(0, preset, TableSelectionScope.TABLE)

    fun boot(
        uri: Uri?,
        demo: Boolean,
        autosavePath: String?,
        autosaveName: String?,
        templateExt: String?,
        readOnly: Boolean,
    ) {
        // Booting happens only once per view model, so a repeated call does not reopen or replace
        // the document.
        if (booted) return
        booted = true
        // Sources are tried in order: URI, then autosave, then demo, else a new "docx" document
        // unless another template extension is given.
        when {
            uri != null -> openUri(uri, readOnly = readOnly)
            autosavePath != null -> openAutosave(
                autosavePath,
                autosaveName ?: str(R.string.ed_doc_default_title),
            )
            demo -> openDemo()
            else -> newDoc(templateExt ?: "docx", autosaveName)
        }
    }
    fun cancelExitAfterSave() {
        exitAfterSaveRequested = false
    }
    /**
     * Resets every pending password field to its default and hides the prompt.
     */
    fun cancelPasswordOpen() {
        pendingPasswordUri = null
        pendingPasswordAutosavePath = null
        pendingPasswordAutosaveName = ""
        pendingPasswordFormat = ""
        pendingPasswordRequireSaveAs = false
        _uiState.update { it.copy(passwordPromptVisible = false) }
    }
    fun cancelProofreadReview() {
        val state = _proofreadReview.value ?: return
        if (state.applying || state.exporting) return
        // While loading, only the preview flags are reset and the document is left untouched.
        if (state.loading) {
            _proofreadReview.value = null
            proofreadPreviewApplied = false
            proofreadPreviewEverMutated = false
            proofreadSourceWasDirty = false
            return
        }
        // Marking the review as applying blocks accept, cancel and export on it until the rollback
        // below finishes or fails.
        _proofreadReview.value = state.copy(applying = true)
        viewModelScope.launch {
            try {
                // The rollback and restore run under opMutex, so no other document operation can
                // interleave with them.
                opMutex.withLock {
                    val native = session ?: error("The document is no longer open.")
                    rollbackProofreadPreview(native)
                    restoreProofreadSourceState(native)
                }
                // Only clear the review if it is still the one that was cancelled.
                if (_proofreadReview.value?.review === state.review) {
                    _proofreadReview.value = null
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Clearing applying lets the user retry the cancel after a failure.
                _proofreadReview.update { current ->
                    current?.copy(applying = false)
                }
                toast(
                    error.message ?: str(R.string.ed_proofread_load_failed),
                    durationMs = 5200,
                )
            }
        }
    }
}
