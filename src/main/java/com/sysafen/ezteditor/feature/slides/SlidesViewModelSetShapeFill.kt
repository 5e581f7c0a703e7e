package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Sets a shape's solid fill (null = none) and refreshes the selection state. */
internal suspend fun SlidesViewModel.setShapeFill(session: SlidesSession, argb: Int?, sel: ShapeSel) {
    val batch = SlideOpBatch()
    // A null colour sends fill kind 1 with no colour. Any other value is sent as kind 2 with that
    // colour.
    if (argb == null) {
        batch.setFill(sel.slideIdx, sel.shapeId, kind = 1)
    } else {
        batch.setFill(sel.slideIdx, sel.shapeId, kind = 2, argb = argb)
    }
    applyBatch(session, batch)
    // The selection is refreshed only after the batch is applied, so the selection state reflects
    // the new fill.
    refreshSelection(session)
}
