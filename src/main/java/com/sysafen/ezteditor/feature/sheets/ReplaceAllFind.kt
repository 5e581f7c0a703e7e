/*
 * Rewrites every find occurrence across the listed cells in one batch, applied to the session at
 * once. Each cell's raw input is scanned, and matching cells get their replaced text. After an
 * apply whose first result is nonzero, the grid is marked dirty, cell state is refreshed, autosave
 * is scheduled and the count is toasted.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.DocumentSearch
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

/** Replace-all: each matching cell gets one batch entry. With no match
 * anywhere nothing is applied. */
internal suspend fun replaceAllFind(session: SheetSession, model: SheetsViewModel, cells: List<Triple<Int, Int, Int>>, query: String, state: FindReplaceState) {
    var count = 0
    val batch = SheetOpBatch()
    for ((sheet, row, col) in cells) {
        val text = session.cellInput(sheet, row, col)
        val occ = DocumentSearch.occurrences(text, query, state.matchCase, state.wholeWord)
        if (occ.isEmpty()) continue
        batch.setCellText(sheet, row, col, DocumentSearch.replaceOccurrences(text, occ, state.replacement))
        // Counts occurrences, not cells: inputs with 3 and 1 hits report 4.
        count += occ.size
    }
    if (batch.isEmpty()) return
    val out = session.apply(batch)
    if (out.isEmpty() || out[0] == 0) return
    model.eventChannel.trySend(SheetEvent.GridDirty(session.generation.value, null, false))
    model.refreshCellState(session)
    model.scheduleAutosave()
    model.toast(model.str(R.string.sh_replaced_count, count))
}
