/*
 * Applies a font name to the shape's text, then refreshes the selection only if it still points at
 * the same slide and shape.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.setFontName(session: SlidesSession, sel: ShapeSel, font: String) {
    val b = SlideOpBatch(); b.setTextStyle(sel.slideIdx, sel.shapeId, 32, fontName = font)
    applyBatch(session, b)
    _selection.value?.let { if (it.slideIdx == sel.slideIdx && it.shapeId == sel.shapeId) refreshSelection(session) }
}
