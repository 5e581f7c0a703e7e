package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

/**
 * Sets the header text in one batch and reports a rejected edit with a toast.
 */
internal suspend fun EditorSession.applyHeaderText(text: String, model: EditorViewModel) {
    val batch = OpBatch()
    batch.setHeaderText(text)
    val res = apply(batch)
    // A non-zero fourth result entry means the edit was rejected.
    if (res.size >= 4 && res[3] != 0) model.toast(model.str(R.string.ed_story_edit_rejected), 6000)
}
