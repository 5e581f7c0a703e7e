package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.SavedGenerationFence
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.LayoutInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EditorViewModel : androidx.lifecycle.ViewModel() {
    private var autosaveJob: Job? = null
    @Volatile
    internal var dirtyRange: FloatArray? = null
    @Volatile
    internal var forceFullDirtyNextGeneration = false
    private var outputPassword: String? = null
    private var proofreadPreviewApplied = false
    private var proofreadPreviewEverMutated = false
    private var proofreadSourceWasDirty = false
    private var savedOutputPassword: String? = null
    internal var session: EditorSession? = null
    private var sourcePasswordProtected = false
    internal var sourceUri: String? = null
    internal val repository: DocumentRepository
    internal val _layoutInfo: MutableStateFlow<LayoutInfo>
    internal val _caretRect: MutableStateFlow<FloatArray>
    internal val _selectionRects: MutableStateFlow<FloatArray>
    val selectionRects: StateFlow<FloatArray>
    internal val _imageSel: MutableStateFlow<ImageSel?>
    private val _proofreadReview: MutableStateFlow<ProofreadReviewState?>
    internal val eventChannel: Channel<UiEvent>
    internal var anchor: DocPosition
    internal var focus: DocPosition
    internal var docKey: String? = null
    private val saveFence: SavedGenerationFence

    private suspend fun restoreProofreadSourceState(session: EditorSession) {
        // Nothing was changed by the preview, so only the preview flags are reset.
        if (!proofreadPreviewEverMutated) {
            proofreadPreviewApplied = false
            proofreadPreviewEverMutated = false
            proofreadSourceWasDirty = false
            return
        }
        autosaveJob?.cancel()
        // For a source that was dirty before the preview, it stays unsaved and is autosaved with
        // no delay.
        if (proofreadSourceWasDirty) {
            saveFence.markUnsaved()
            updateEditStatus()
            scheduleAutosave(0L)
        } else {
            // For a clean source, the generation after rollback is marked saved, and the recent
            // list and last session are recorded as not dirty.
            saveFence.markSaved(session.generation.value)
            // A failure to discard old autosaves is ignored.
            runCatching { repository.discardAutosaves(docKey) }
            repository.touchRecent(
                uri = sourceUri,
                title = session.meta.value.title,
                thumb = null,
                ext = saveExt(),
                dirty = false,
                key = docKey,
            )
            repository.saveLastSession(docKey, session.meta.value.title, false)
            updateEditStatus()
        }
        // Clearing the range first makes the relayout cover the whole document.
        dirtyRange = null
        relayoutCurrent(session)
        proofreadPreviewApplied = false
        proofreadPreviewEverMutated = false
        proofreadSourceWasDirty = false
    }

    private fun revealProofreadIssue(index: Int) {
        val review = _proofreadReview.value ?: return
        val geometry = review.geometries?.getOrNull(index) ?: return
        val rects = geometry.rects
        // At least four floats are needed for one rect.
        if (rects == null || rects.size < 4) return
        eventChannel.trySend(UiEvent.RevealFindMatch(rects))
    }

    internal suspend fun reselectImage(session: EditorSession, sel: ImageSel) {
        // The image selection always spans three offsets past its position.
        val p0 = sel.pos.copy(off = sel.pos.off + 3)
        anchor = sel.pos
        focus = p0
        session.setSelection(sel.pos, p0)
        val rects = session.selectionRects()
        // Take the image rect on the page that holds the current image selection.
        if (rects.size >= 4) {
            // The page is found from the top edge of the previous image rect.
            val page = _layoutInfo.value.pageIndexAt(sel.rect[1])
            val off = imageRectOffsetForPage(rects, page)
            val rl = rects[off]; val rt = rects[off + 1]
            val rr = rects[off + 2]; val rb = rects[off + 3]
            _imageSel.value = sel.copy(
                rect = floatArrayOf(rl, rt, rr, rb),
                aspect = if (rr > 1f) rb / rr else sel.aspect,
            )
        }
        // Caret and text selection rects are cleared while an image is selected.
        _caretRect.value = FloatArray(0)
        _selectionRects.value = FloatArray(0)
    }

    private fun rewriteRecoveryForProtection() {
        autosaveJob?.cancel()
        viewModelScope.launch {
            // A failure to discard old autosaves is ignored.
            runCatching { repository.discardAutosaves(docKey) }
            session?.let { active ->
                repository.touchRecent(
                    uri = sourceUri,
                    title = active.meta.value.title,
                    thumb = null,
                    ext = saveExt(),
                    dirty = false,
                    key = docKey,
                )
                repository.saveLastSession(docKey, active.meta.value.title, false)
            }
            // Once old autosaves are discarded, a fresh autosave is requested with no delay.
            scheduleAutosave(0)
        }
    }

    private suspend fun rollbackProofreadPreview(session: EditorSession) {
        if (!proofreadPreviewApplied) return
        // Set before the undo so that the generation the undo produces is treated as fully dirty
        // rather than as a partial range.
        forceFullDirtyNextGeneration = true
        // If undo fails, this throws with the flags unchanged, so the preview still counts as
        // applied.
        if (!session.undo()) {
            throw IllegalStateException("Cannot restore the document before this preview.")
        }
        proofreadPreviewApplied = false
        // This makes restoreProofreadSourceState restore the save state instead of only resetting
        // flags.
        proofreadPreviewEverMutated = true
    }

    private fun runFmt(
        property: Int,
        on: Boolean,
        color: Int = 0,
        highlight: Int = 0,
        sizePt: Float = 0f,
        formatTarget: TextFormattingTarget? = null,
    ) {
        val range = when {
            // An explicit target takes precedence over the current selection.
            formatTarget != null -> Pair(formatTarget.start, formatTarget.end)
            hasRange() -> selRange()
            else -> null
        }
        if (range == null) {
            // Without a range the change goes to the format for the next typed text.
            updatePendingTyping { current ->
                when (property) {
                    // Property values are single bit flags. Unknown values leave the pending
                    // format unchanged.
                    1 -> current.copy(bold = on)
                    2 -> current.copy(italic = on)
                    4 -> current.copy(underline = on)
                    8 -> current.copy(strike = on)
                    16 -> current.copy(colorArgb = color)
                    32 -> current.copy(highlightArgb = highlight)
                    64 -> current.copy(fontSize = sizePt)
                    else -> current
                }
            }
            return
        }
        val start = range.first
        val end = range.second
        formatOp("run-$property") {
            runFmtBlock(start, end, property, on, color, highlight, sizePt)
        }
    }

    /**
     * Offsets are not compared, so any two positions in the same block match.
     */
    private fun sameProofreadBlock(a: DocPosition, b: DocPosition): Boolean =
        a.area == b.area && a.fnId == b.fnId &&
            a.top == b.top && a.row == b.row && a.col == b.col && a.inner == b.inner

    private suspend fun savedRecovery(out: ByteArray, password: String): String {
        // A failure to discard old autosaves is ignored.
        runCatching { repository.discardAutosaves(docKey) }
        return syncSavedSnapshot(out, password)
    }

    private fun scheduleAutosave(delayMs: Long) {
        // A password-protected source is not autosaved until an output password is known.
        if ((sourcePasswordProtected && outputPassword == null &&
                savedOutputPassword == null) ||
            session == null || !documentHasChanges()) return
        // Any pending job is replaced, so only the latest delay counts.
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch { delay(delayMs) }
    }
}
