/*
 * Sets the line-spacing factor over lo..hi through a one-operation batch applied to the session;
 * the apply result is not checked.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

internal suspend fun EditorSession.applyLineSpacing(lo: DocPosition, hi: DocPosition, factor: Float) {
    val batch = OpBatch()
    batch.setLineSpacing(lo, hi, factor)
    apply(batch)
}
