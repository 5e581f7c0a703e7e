package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
                wasCaret = wasCaret,
                wasImage = _imageSel.value != null,
                oldStripH = oldStrip,
                newStripH = li.stripHeight,
                oldFocusRect = oldFocusRect,
                newFocusRect = newFocusRect,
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

/**
 * Returns only when the generation flow completes or the caller is cancelled.
 */
internal suspend fun collectGeneration(session: EditorSession, view: PdfReflowView): Nothing =
    session.generation.collect(GenerationCollector(view))
