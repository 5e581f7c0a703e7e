/*
 * Builds an OpBatch holding one updateChart at pos with the chart JSON and applies it to session.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

internal suspend fun applyUpdateChart(session: EditorSession, pos: DocPosition, json: String) {
    val batch = OpBatch().apply { updateChart(pos, json) }
    session.apply(batch)
}
