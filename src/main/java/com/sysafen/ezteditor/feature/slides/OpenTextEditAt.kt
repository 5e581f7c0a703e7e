/*
 * Hit-tests a point on a slide and opens text editing on the shape found there.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlidesSession

suspend fun SlidesSession.openTextEditAt(
    model: SlidesViewModel,
    slideIdx: Int,
    sx: Float,
    sy: Float,
    selectAllText: Boolean,
) {
    val id = hitShape(slideIdx, sx, sy)
    // A negative id means no shape was hit, so nothing opens.
    if (id >= 0) model.openTextEditInner(this, slideIdx, id, selectAllText)
}
