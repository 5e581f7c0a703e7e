/*
 * Sets the run font name over lo..hi through a one-operation batch applied to the session.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

internal suspend fun EditorSession.applyFontName(lo: DocPosition, hi: DocPosition, name: String) {
    val batch = OpBatch()
    batch.setRunFont(lo, hi, name)
    apply(batch)
}
