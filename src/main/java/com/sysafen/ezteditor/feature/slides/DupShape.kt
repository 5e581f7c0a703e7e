package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Duplicate a shape on a slide and select the copy. */
internal suspend fun SlidesViewModel.dupShape(session: SlidesSession, sel: ShapeSel) {
    // The duplicate is requested for the selected shape, on the selected slide.
    val b = SlideOpBatch(); b.dupShape(sel.slideIdx, sel.shapeId)
    val ids = applyBatch(session, b)     // index 3 holds the new shape's id
    // A result shorter than four ids leaves newId at -1, so nothing is selected.
    val newId = if (ids.size >= 4) ids[3] else -1
    if (newId >= 0) selectAfter(session, sel.slideIdx, newId)
}
