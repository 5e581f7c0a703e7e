/*
 * Reorders slides through a single engine batch and clears the shape selection afterward.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Move a slide to a new index. */
internal suspend fun SlidesViewModel.moveSlide(session: SlidesSession, from: Int, to: Int) {
    val b = SlideOpBatch(); b.moveSlide(from, to); applyBatch(session, b)
    // A held selection would keep a slide index that the move may have shifted.
    _selection.value = null
}
