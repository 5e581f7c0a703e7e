package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

/**
 * Delete the selected image: delete the range `[pos, pos+3)`, clear the
 * selection state on the [model], re-anchor the caret, and refresh overlays.
 */
internal suspend fun EditorSession.deleteImage(sel: ImageSel, model: EditorViewModel) {
    val before = sel.pos
    // The deleted range is three offsets long; e.g. off 10 removes [10, 13).
    val after = sel.pos.copy(off = sel.pos.off + 3)
    apply(OpBatch().apply { deleteRange(before, after) })
    model._imageSel.value = null
    // The caret collapses onto the image's former start, and any composition in progress is
    // discarded.
    model.anchor = before; model.focus = before; model.composingStart = null
    setSelection(before, before)
    model.refreshOverlays(this)
}
