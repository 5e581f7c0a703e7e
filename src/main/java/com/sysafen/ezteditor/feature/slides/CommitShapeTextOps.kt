/*
 * Writes new text into one shape as a single batch, re-reads the selection, and only then runs the
 * optional callback.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.commitShapeTextOps(s: SlidesSession, slide: Int, id: Int, text: String, onDone: (() -> Unit)?) {
    val b = SlideOpBatch(); b.setShapeText(slide, id, text); applyBatch(s, b)
    refreshSelection(s)
    onDone?.invoke()
}
