package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Sets a shape's border (null argb = no line) at the current line width ([lineWpx] converted
 *  to points), and refreshes the selection state. */
internal suspend fun SlidesViewModel.setShapeLine(session: SlidesSession, argb: Int?, sel: ShapeSel) {
    val batch = SlideOpBatch()
    if (argb == null) {
        // A null colour only turns the line off. No width or dash is sent.
        batch.setLine(sel.slideIdx, sel.shapeId, on = false)
    } else {
        // lineWpx is in pixels, and 0.75 converts it to points, so 4 px becomes 3 pt. Dash is
        // always 0.
        batch.setLine(sel.slideIdx, sel.shapeId, on = true, argb = argb,
            widthPt = lineWpx * 0.75f, dash = 0)
    }
    applyBatch(session, batch)
    refreshSelection(session)
}
