/*
 * Collapses the selection to a caret at the table position, then refreshes the model's overlays
 * from this session.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

internal suspend fun EditorSession.selectTableScope(selected: TableSel, model: EditorViewModel) {
    setSelection(selected.pos, selected.pos)
    model.refreshOverlays(this)
}
