package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Insert a preset shape, or a line when [isLine], on a slide and select it. */
internal suspend fun SlidesViewModel.insertShape(
    session: SlidesSession, cur: Int, isLine: Boolean, prst: String
) {
    val b = SlideOpBatch()
    // Lines get a 240 by 120 box, other shapes 240 by 144.
    val w = 240f; val h = if (isLine) 120f else 144f
    b.addShape(cur, if (isLine) 2 else 0, prst, centeredXfrm(w, h))
    val ids = applyBatch(session, b)
    // Selection happens only when a fourth id comes back and it is non-negative.
    if (ids.size >= 4) {
        val newId = ids[3]
        if (newId >= 0) selectAfter(session, cur, newId)
    }
}
