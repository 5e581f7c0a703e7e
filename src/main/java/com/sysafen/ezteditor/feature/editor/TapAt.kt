/*
 * Handles a tap by either selecting a zone's image or placing the caret, and updates anchor,
 * focus, the overlay flows and the text caches, then emits UI events.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

/** Handles a tap: selects an image zone, or places the caret (possibly at a blank spot) and asks for the keyboard. */
internal suspend fun EditorViewModel.tapAt(session: EditorSession, x: Float, y: Float) {
    val zone = session.zoneAt(x, y)
    if (zone.kind == 6 || zone.kind == 5) {
        // Clears any pending blank caret and table selection so they do not outlive the image
        // selection.
        pendingBlankCaret = null
        _tableSel.value = null
        selectImage(session, zone)
        return
    }
    _imageSel.value = null
    val hit = session.hitTest(x, y)
    // When the hit reports area 0 and an fnId of -2 or less, no blank target is looked up and the
    // caret stays at the hit.
    val blank = if (hit.area == 0 && hit.fnId <= -2) null else session.blankCaretTarget(x, y)
    anchor = blank?.base ?: hit
    focus = blank?.base ?: hit
    composingStart = null
    session.setSelection(anchor, focus)
    pendingBlankCaret = blank
    // A blank caret takes its rectangle straight from the target instead of from an overlay
    // refresh, and any selection highlight is emptied.
    if (blank == null) refreshOverlays(session) else {
        _caretRect.value = blank.rect
        _selectionRects.value = FloatArray(0)
        _tableSel.value = null
        val tc = session.textAround(64, 64)
        // The caches change only when at least three entries come back; otherwise they keep their
        // earlier text.
        if (tc.size >= 3) { textBeforeCache = tc[0]; textAfterCache = tc[2] }
    }
    eventChannel.trySend(UiEvent.RequestKeyboard)
    // The zoom event is sent only in print view, and it carries the tap point.
    if (_uiState.value.viewMode == DocViewMode.PRINT)
        eventChannel.trySend(UiEvent.AutoEditZoom(x, y))
}
