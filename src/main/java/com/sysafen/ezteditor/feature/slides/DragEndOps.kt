/*
 * Commits the end of a drag: SlideXfrm.fromPx converts the final pixel position, size and rotation
 * into one transform for the selected shape.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideXfrm
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.dragEndOps(
    s: SlidesSession,
    sel: ShapeSel,
    endPxX: Float,
    endPxY: Float,
    widthPx: Float,
    heightPx: Float,
    rotationDeg: Float,
) {
    val batch = SlideOpBatch()
    batch.setXfrm(
        sel.slideIdx, sel.shapeId,
        SlideXfrm.fromPx(endPxX, endPxY, widthPx, heightPx, rotationDeg),
    )
    applyBatch(s, batch)
    // Runs after the batch is applied so the selection is read back after the new transform is
    // stored.
    refreshSelection(s)
}
