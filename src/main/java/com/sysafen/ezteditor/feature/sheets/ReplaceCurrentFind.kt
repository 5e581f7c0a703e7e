/*
 * Replaces one search match inside a cell by rewriting the cell's full text in a single batch. On
 * success it signals a grid redraw and schedules an autosave.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession

/** 替换当前匹配结果；匹配范围已失效时刷新匹配列表。 */
internal suspend fun replaceCurrentFind(
    model: SheetsViewModel,
    session: SheetSession,
    match: SheetSearchMatch,
    replacement: String,
) {
    val text = session.cellInput(match.sheet, match.row, match.col)
    // The match is stale if its offsets no longer fit the current text, for example start 5 in a
    // 3-character cell; the list is refreshed instead.
    if (match.start !in 0..text.length || match.end !in match.start..text.length) {
        model.refreshFindMatches()
        return
    }
    val updated = text.replaceRange(match.start, match.end, replacement).toString()
    val batch = SheetOpBatch()
    batch.setCellText(match.sheet, match.row, match.col, updated)
    val result = session.apply(batch)
    // Only a non-zero first result entry counts as success; an empty result is a failure.
    val ok = result.isNotEmpty() && result[0] != 0
    if (ok) {
        model.eventChannel.trySend(SheetEvent.GridDirty(session.generation.value, null, false))
        model.scheduleAutosave()
    }
}
