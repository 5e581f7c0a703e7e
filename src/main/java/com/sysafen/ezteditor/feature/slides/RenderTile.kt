package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Renders a slide tile if a session is present; failures are ignored and [onDone] always runs. */
suspend fun SlidesSession?.renderTile(
    onDone: Runnable, slideIdx: Int, x: Float, y: Float, w: Float, h: Float, scale: Float, bmp: Bitmap,
) {
    // Exceptions from the engine are swallowed here rather than reaching the caller.
    this?.let { session ->
        runCatching {
            session.renderTile(
                slideIdx,
                x,
                y,
                w,
                h,
                scale,
                bmp,
            )
        }
    }
    // Called on every path, including a null session or a failed render, so each tile request
    // completes.
    onDone.run()
}
