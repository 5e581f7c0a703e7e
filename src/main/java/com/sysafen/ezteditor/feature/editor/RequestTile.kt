/*
 * Renders one tile of the session into the bitmap, then signals completion.
 */
package com.sysafen.ezteditor.feature.editor

import android.graphics.Bitmap

import com.sysafen.ezteditor.core.engine.EditorSession

@Suppress("unused")
private suspend fun requestTile(session: EditorSession, x: Float, y: Float, w: Float, h: Float,
                        scale: Float, bitmap: Bitmap, done: Runnable) =
    try {
        session.renderTile(x, y, w, h, scale, bitmap)
    } finally {
        done.run()
    }
