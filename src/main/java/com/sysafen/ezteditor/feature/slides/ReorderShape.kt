/*
 * Builds a one-op batch that reorders the selected shape, with front picking the direction, and
 * hands it to the model to apply.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

suspend fun SlidesSession.reorderShape(model: SlidesViewModel, sel: ShapeSel, front: Boolean) {
    val batch = SlideOpBatch()
    batch.reorderShape(sel.slideIdx, sel.shapeId, if (front) 2 else -2)
    model.applyBatch(this, batch)
}
