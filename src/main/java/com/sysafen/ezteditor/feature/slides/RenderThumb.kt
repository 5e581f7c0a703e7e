package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Renders a slide thumbnail if a session is present; failures are ignored and [onDone] always runs. */
suspend fun SlidesSession?.renderThumb(onDone: Runnable, slideIdx: Int, bmp: Bitmap) {
    // A null session or a thrown exception just leaves the thumbnail bitmap unchanged.
    this?.let { session -> runCatching { session.renderThumb(slideIdx, bmp) } }
    onDone.run()
}
