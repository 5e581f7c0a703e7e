/*
 * Extends the selection by drag: a start point resets the anchor, later points move the focus, and
 * overlays are redrawn after the session selection changes.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

internal suspend fun EditorViewModel.handleDrag(
    session: EditorSession, x: Float, y: Float, isStart: Boolean
) {
    val pos = session.hitTest(x, y)
    if (isStart) anchor = pos else focus = pos
    session.setSelection(anchor, focus)
    refreshOverlays(session)
}
