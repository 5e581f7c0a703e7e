package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

/**
 * Rotate the selected image by [deltaDeg] degrees: apply a single rotate op at
 * the image position, then re-select that image.
 */
internal suspend fun EditorSession.rotateSelectedImage(sel: ImageSel, deltaDeg: Int, model: EditorViewModel) {
    apply(OpBatch().also { it.rotateImage(sel.pos, deltaDeg) })
    // This runs after apply, so the reselection reflects the rotated image, not the old state.
    model.reselectImage(this, sel)
}
