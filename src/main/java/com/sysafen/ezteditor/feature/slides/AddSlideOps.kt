/*
 * Inserts a slide at index `at` through the session's batch mechanism and, for the "tc" layout,
 * adds two shapes, each in its own batch, so that the id returned for each shape can be used in a
 * follow-up text-and-fill batch.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideXfrm
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.addSlideOps(s: SlidesSession, at: Int, layout: String) {
    val b0 = SlideOpBatch(); b0.addSlide(at); applyBatch(s, b0)
    if (layout == "tc") {
        // Title + Content layout: a title placeholder, then a body placeholder,
        // each given its default text and fill 1.
        val b1 = SlideOpBatch()
        b1.addShape(at, 0, "", SlideXfrm(838200L, 365125L, 10515600L, 1325563L))
        val t = applyBatch(s, b1)
        // The fourth entry of the apply result is used as the new shape's id; a shorter result or
        // a negative id skips this step, leaving the shape with its empty text.
        if (t.size >= 4 && t[3] >= 0) {
            val b2 = SlideOpBatch(); b2.setShapeText(at, t[3], str(R.string.sl_title_default)); b2.setFill(at, t[3], 1); applyBatch(s, b2)
        }
        val b3 = SlideOpBatch()
        b3.addShape(at, 0, "", SlideXfrm(838200L, 1825625L, 10515600L, 4351338L))
        val b = applyBatch(s, b3)
        if (b.size >= 4 && b[3] >= 0) {
            val b4 = SlideOpBatch(); b4.setShapeText(at, b[3], str(R.string.sl_body_default)); b4.setFill(at, b[3], 1); applyBatch(s, b4)
        }
    }
    // Any selection is dropped, and trySend posts the scroll without suspending, so the scroll
    // event is lost if the channel is full or closed.
    _selection.value = null
    eventChannel.trySend(SlUiEvent.ScrollToSlide(at, true))
}
