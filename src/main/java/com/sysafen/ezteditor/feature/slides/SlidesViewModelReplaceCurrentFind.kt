/*
 * Replaces a single search match in a shape's text, or in the slide notes when the shape id is
 * negative, and applies the change as a one-operation batch.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.replaceCurrentFind(
    session: SlidesSession,
    match: SlideSearchMatch,
    replacement: String,
) {
    val text = if (match.shapeId >= 0) session.shapeText(match.slide, match.shapeId)
               else session.notes(match.slide)
    // This guards replaceRange, which throws on offsets outside the text. For example, start 4 and
    // end 9 on a 7-character text only refreshes the matches.
    if (match.start < 0 || match.start > text.length || match.end > text.length ||
        match.start > match.end
    ) {
        // Фрагмент больше не существует в этой позиции — просто обновляем список.
        refreshFindMatches(); return
    }
    val newText = text.replaceRange(match.start, match.end, replacement).toString()
    val batch = SlideOpBatch()
    if (match.shapeId < 0) batch.setNotes(match.slide, newText)
    else batch.setShapeText(match.slide, match.shapeId, newText)
    applyBatch(session, batch)
}
