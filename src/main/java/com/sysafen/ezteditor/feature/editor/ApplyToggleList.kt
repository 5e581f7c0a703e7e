/*
 * Builds an OpBatch holding one toggleList over lo to hi with the given kind and applies it to
 * session.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

internal suspend fun applyToggleList(session: EditorSession, lo: DocPosition, hi: DocPosition, kind: Int) {
    val batch = OpBatch().apply { toggleList(lo, hi, kind) }
    session.apply(batch)
}
