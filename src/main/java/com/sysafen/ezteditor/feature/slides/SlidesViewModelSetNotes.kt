package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Sets the speaker notes of the slide at [slideIndex]. */
internal suspend fun SlidesViewModel.setNotes(session: SlidesSession, slideIndex: Int, text: String) {
    // The note is applied as a single-op batch. Unlike the shape setters, this does not refresh
    // the selection afterwards.
    val batch = SlideOpBatch()
    batch.setNotes(slideIndex, text)
    applyBatch(session, batch)
}
