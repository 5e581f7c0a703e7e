package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Applies an explicit run/paragraph style to the selected shape, then refreshes the selection
 *  state. */
internal suspend fun SlidesViewModel.textStyle(
    session: SlidesSession, sel: ShapeSel, mask: Int, flagsValue: Int,
    argb: Int, sizePt: Float, font: String, align: Int, bullet: Int,
) {
    val batch = SlideOpBatch()
    // Every style field goes in one op, whereas toggleTextStyle sends only mask and a flags value.
    batch.setTextStyle(sel.slideIdx, sel.shapeId, mask, flagsValue, argb, sizePt, font, align, bullet)
    applyBatch(session, batch)
    refreshSelection(session)
}
