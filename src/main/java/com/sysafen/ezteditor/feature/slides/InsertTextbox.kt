package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Insert a text box with default text on a slide, then select it. */
internal suspend fun SlidesViewModel.insertTextbox(session: SlidesSession, cur: Int) {
    val b = SlideOpBatch()
    b.addShape(cur, 0, "", centeredXfrm(480f, 96f))
    val ids = applyBatch(session, b)        // index 3 holds the new shape's id
    val newId = if (ids.size >= 4) ids[3] else -1
    // Without a valid id, the text and fill steps have no shape to target.
    if (newId < 0) return
    // Text and fill need a second batch because they use the id returned by the first.
    val b2 = SlideOpBatch()
    b2.setShapeText(cur, newId, str(R.string.sl_text_default))
    b2.setFill(cur, newId, 1)
    applyBatch(session, b2)
    selectAfter(session, cur, newId)
}
