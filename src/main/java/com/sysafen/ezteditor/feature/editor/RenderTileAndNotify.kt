/*
 * Asks the session to draw one tile into the bitmap, swallowing any failure or a null session,
 * then runs the callback regardless.
 */
package com.sysafen.ezteditor.feature.editor

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.EditorSession

private suspend fun renderTileAndNotify(
    session: EditorSession?,
    stripX: Float,
    stripY: Float,
    w: Float,
    h: Float,
    scale: Float,
    bmp: Bitmap,
    onDone: Runnable,
) {
    runCatching {
        session?.renderTile(stripX, stripY, w, h, scale, bmp)
    }
    onDone.run()
}
