package com.sysafen.ezteditor.feature.editor

// The view model's session collectors. They came in the first commit as pieces of
// CollectLayoutInfo, CollectSelectionState and CollectGeneration, whose other pieces serve
// EditorFragment and PdfReflowView; standing apart, they build with the view model alone.

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal suspend fun EditorViewModel.collectLayoutInfo(session: EditorSession) {
    session.layoutInfo.collect { info ->
        _layoutInfo.value = info
        // The print page count follows layout only in PRINT mode. Other modes leave it unchanged.
        if (_uiState.value.viewMode == DocViewMode.PRINT) _printPageCount.value = info.totalPages
        _uiState.update { it.copy(pageCount = info.totalPages, partial = info.partial) }
        // A partial layout restarts the compose loop on each emission.
        if (info.partial) startComposeLoop()
    }
}

/**
 * Suspends for as long as the selection flow runs, passing every state to onSelState.
 */
internal suspend fun EditorViewModel.collectSelectionState(session: EditorSession) {
    session.selectionState.collect { s -> onSelState(s) }
}

/** [renderBase]はセッション世代に加算する起点世代。 */
internal suspend fun EditorViewModel.collectGeneration(session: EditorSession, renderBase: Int) {
    session.generation.collect { gen ->
        if (gen > 0) {
            val oldStrip = session.layoutInfo.value.stripHeight
            // The focus rect is taken before and after relayout so the dirty range can compare
            // them.
            val oldFocusRect = session.blockRect(focus)
            val li = relayoutCurrent(session)
            val newFocusRect = session.blockRect(focus)
            val wasCaret = comparePos(anchor, focus) == 0 && _imageSel.value == null
            // The full-dirty request applies to this generation only and is then cleared.
            val requestedFull = forceFullDirtyNextGeneration
            forceFullDirtyNextGeneration = false
            dirtyRange = if (requestedFull) null else localWordDirtyRange(
                enabled = wasCaret,
                locked = _imageSel.value != null,
                previousPosition = oldStrip,
                currentPosition = li.stripHeight,
                previousBlockRect = oldFocusRect,
                currentBlockRect = newFocusRect,
            )
            // Cancelling and relaunching debounces: meta refreshes 350 ms after the latest
            // generation, and failures are ignored.
            metaJob?.cancel()
            metaJob = viewModelScope.launch {
                delay(350)
                runCatching { session.refreshMeta() }
            }
            refreshOverlays(session)
            scheduleAutosave()
        }
        _generation.value = renderBase + gen
        updateEditStatus()
        if (_findState.value.open) refreshFindMatches()
    }
}
