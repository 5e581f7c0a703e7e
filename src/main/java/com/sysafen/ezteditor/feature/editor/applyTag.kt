/*
 * Sets the paragraph tag value over lo..hi by building a one-operation batch and applying it to
 * the session.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

internal suspend fun EditorSession.applyTag(lo: DocPosition, hi: DocPosition, tag: Int) {
    val batch = OpBatch()
    batch.setParaTag(lo, hi, tag)
    apply(batch)
}
