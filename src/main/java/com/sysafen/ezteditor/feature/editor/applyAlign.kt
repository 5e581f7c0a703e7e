/*
 * Sets the alignment value over lo..hi by recording one operation in a new batch and applying it
 * to the session.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

internal suspend fun EditorSession.applyAlign(lo: DocPosition, hi: DocPosition, align: Int) {
    val batch = OpBatch()
    batch.setAlign(lo, hi, align)
    apply(batch)
}
