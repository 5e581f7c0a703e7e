package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Re-applies the selected shape's border in [color] at the current line width ([lineWpx]
 *  converted to points), then refreshes the selection state. */
internal suspend fun SlidesViewModel.stepLineWidth(session: SlidesSession, sel: ShapeSel, color: Int) {
    val batch = SlideOpBatch()
    // This always turns the line on, even if it was off. A width of 2 px becomes 1.5 pt.
    batch.setLine(sel.slideIdx, sel.shapeId, on = true, argb = color,
        widthPt = lineWpx * 0.75f, dash = 0)
    applyBatch(session, batch)
    refreshSelection(session)
}
