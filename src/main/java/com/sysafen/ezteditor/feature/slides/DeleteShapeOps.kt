/*
 * Deletes the selected shape in one batch and then clears the selection so it no longer names that
 * shape.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.deleteShapeOps(s: SlidesSession, sel: ShapeSel) {
    val b = SlideOpBatch(); b.delShape(sel.slideIdx, sel.shapeId); applyBatch(s, b)
    _selection.value = null
}
