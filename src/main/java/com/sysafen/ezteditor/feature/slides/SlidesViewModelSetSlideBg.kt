package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Sets the background fill of slide [cur] (null = none). */
internal suspend fun SlidesViewModel.setSlideBg(session: SlidesSession, argb: Int?, cur: Int) {
    val batch = SlideOpBatch()
    // Null maps to background kind 0, while setShapeFill uses kind 1 for null.
    if (argb == null) batch.setBg(cur, kind = 0) else batch.setBg(cur, kind = 2, argb = argb)
    applyBatch(session, batch)
}
