/*
 * Removes one slide in a single batch and then clears any shape selection.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.deleteSlideOps(s: SlidesSession, slide: Int) {
    val b = SlideOpBatch(); b.deleteSlide(slide); applyBatch(s, b)
    _selection.value = null
}
