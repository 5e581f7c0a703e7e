package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideShapeInfo
import com.sysafen.ezteditor.core.engine.SlidesSession

/**
 * Toggles one text style on the selected shape: clears it when [current] reports it as set,
 * else sets [enabledBit], then refreshes the selection state. Does nothing when the shape's
 * info isn't available.
 */
internal suspend fun SlidesViewModel.toggleTextStyle(
    session: SlidesSession, sel: ShapeSel, mask: Int,
    current: (SlideShapeInfo) -> Boolean, enabledBit: Int,
) {
    // Without shape info the current state can't be read, so nothing is applied or refreshed.
    val info = session.shapeInfo(sel.slideIdx, sel.shapeId) ?: return
    val nowOn = current(info)
    val batch = SlideOpBatch()
    // Under the same mask, 0 clears the style and enabledBit sets it.
    batch.setTextStyle(sel.slideIdx, sel.shapeId, mask, if (nowOn) 0 else enabledBit)
    applyBatch(session, batch)
    refreshSelection(session)
}
