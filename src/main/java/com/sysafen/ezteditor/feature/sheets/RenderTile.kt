package com.sysafen.ezteditor.feature.sheets

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.SheetSession

/**
 * Renders one tile into [bmp]. Render failures are swallowed, and [onDone]
 * runs in every case, also when there is no session.
 */
internal suspend fun renderTile(
    session: SheetSession?,
    onDone: Runnable,
    tileSheetIndex: Int,
    x: Float, y: Float,
    w: Float, h: Float,
    scale: Float,
    bmp: Bitmap
) {
    if (session != null) {
        // runCatching keeps a render exception from skipping the onDone call below.
        runCatching { session.renderTile(tileSheetIndex, x, y, w, h, scale, bmp) }
    }
    onDone.run()
}
