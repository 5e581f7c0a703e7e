/*
 * Toggles the run formatting in mask over lo..hi: when cur reports it on for the current selection
 * state, 0 is passed, otherwise mask.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.SelectionState

internal suspend fun EditorSession.toggleFmt(
    cur: (SelectionState) -> Boolean,
    lo: DocPosition,
    hi: DocPosition,
    mask: Int,
) {
    // The state is read once before the batch is built, so the choice follows the selection at
    // call time.
    val on = cur(selectionState.value)
    val batch = OpBatch()
    batch.applyRunFmt(lo, hi, mask, if (on) 0 else mask, 0, 0, 0f)
    apply(batch)
}
