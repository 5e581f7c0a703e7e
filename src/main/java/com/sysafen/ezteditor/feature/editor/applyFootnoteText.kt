package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

/**
 * Sets the text of footnote fnId in one batch.
 */
internal suspend fun EditorSession.applyFootnoteText(fnId: Int, text: String, model: EditorViewModel) {
    val batch = OpBatch()
    batch.setFootnoteText(fnId, text)
    // Results with fewer than four entries are treated as accepted, so no toast appears.
    val res = apply(batch)
    // A non-zero fourth result entry means the edit was rejected.
    if (res.size >= 4 && res[3] != 0) model.toast(model.str(R.string.ed_story_edit_rejected), 6000)
}
