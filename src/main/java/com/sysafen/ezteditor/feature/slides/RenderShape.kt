package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Renders one shape if a session is present; failures are ignored and [onDone] always runs. */
@JvmName("renderShapeInternal")
internal suspend fun SlidesSession?.renderShape(
    onDone: Runnable,
    slideIdx: Int,
    shapeId: Int,
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    scale: Float,
    bmp: Bitmap,
) {
    // With a null session nothing is drawn and the bitmap is left untouched.
    this?.let { session ->
        runCatching {
            session.renderShape(
                slideIdx,
                shapeId,
                x,
                y,
                w,
                h,
                scale,
                bmp,
            )
        }
    }
    // Runs whether rendering succeeded, threw or was skipped, so every request gets its completion
    // callback.
    onDone.run()
}
