package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

/**
 * Flip the selected image on [axis]: apply a single flip op at the image
 * position, then re-select that image.
 */
internal suspend fun EditorSession.flipSelectedImage(sel: ImageSel, axis: Int, model: EditorViewModel) {
    apply(OpBatch().also { it.flipImage(sel.pos, axis) })
    // This runs after apply, so the reselection reflects the flipped image, not the old state.
    model.reselectImage(this, sel)
}
