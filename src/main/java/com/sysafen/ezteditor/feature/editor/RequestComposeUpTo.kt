/*
 * Asks the session to compose up to y, discarding any failure.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

internal suspend fun requestComposeUpTo(session: EditorSession, y: Float) {
    runCatching { session.composeUpTo(y) }
}
