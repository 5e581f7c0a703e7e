/*
 * Asks the session for the shape under the point, then fetches its rect and info; every outcome,
 * hit or miss, goes through onResult once.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideShapeInfo
import com.sysafen.ezteditor.core.engine.SlidesSession

/** Хит-тест на слайде: ищет редактируемую фигуру под точкой, иначе сообщает -1. */
internal suspend fun requestHit(
    session: SlidesSession,
    slideIdx: Int,
    sx: Float, sy: Float,
    onResult: (shapeId: Int, rect: FloatArray?, info: SlideShapeInfo?) -> Unit,
) {
    val hit = session.hitShape(slideIdx, sx, sy)
    if (hit < 0) { onResult(-1, null, null); return }
    val rect = session.shapeRect(slideIdx, hit)
    val info = session.shapeInfo(slideIdx, hit)
    // A rect needs at least five entries, and a missing or non-editable shape is reported the same
    // way as a miss.
    if (rect.size < 5 || info == null || !info.editable) { onResult(-1, null, null); return }
    onResult(hit, rect, info)
}
