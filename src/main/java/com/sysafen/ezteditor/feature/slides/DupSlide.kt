/*
 * Duplicates a slide in one engine batch, then scrolls the view to the copy.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Duplicate a slide and scroll to the copy. */
internal suspend fun SlidesViewModel.dupSlide(session: SlidesSession, i: Int) {
    val b = SlideOpBatch(); b.addSlide(i + 1, i); applyBatch(session, b)
    // Drops any shape selection; the copy sits at index i + 1, right after the source.
    _selection.value = null; eventChannel.trySend(SlUiEvent.ScrollToSlide(i + 1, true))
}
