/*
 * Replaces every find match across the given targets in one batch: each (slide, shape id) pair's
 * text is searched with the current match-case and whole-word settings, rewritten and queued. The
 * batch is applied once at the end.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.DocumentSearch
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession

internal suspend fun SlidesViewModel.replaceAllFind(
    session: SlidesSession,
    targets: List<Pair<Int, Int>>,
    query: String,
    state: FindReplaceState,
) {
    val batch = SlideOpBatch()
    var total = 0
    for (t in targets) {
        val slideIndex = t.first; val shapeId = t.second
        // A negative shape id targets the slide notes.
        val text = if (shapeId < 0) session.notes(slideIndex)
                   else session.shapeText(slideIndex, shapeId)
        val occ = DocumentSearch.occurrences(text, query, state.matchCase, state.wholeWord)
        if (occ.isEmpty()) continue
        val replaced = DocumentSearch.replaceOccurrences(text, occ, state.replacement)
        if (shapeId < 0) batch.setNotes(slideIndex, replaced)
        else batch.setShapeText(slideIndex, shapeId, replaced)
        // Counts matches rather than targets, so two targets with 3 and 2 hits give 5.
        total += occ.size
    }
    // With no matches, no batch is applied and no toast is shown.
    if (total == 0) return
    val r = applyBatch(session, batch)
    // The toast needs a non-empty result whose first element is non-zero.
    if (r.isNotEmpty() && r[0] != 0)
        toast(str(R.string.sl_replaced_count, total))
}
