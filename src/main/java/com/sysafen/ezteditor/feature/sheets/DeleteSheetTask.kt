/*
 * Deletes one sheet through a tracked single-op batch, then resets the grid selection.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

/** `deleteSheet(index)` body: delete sheet and reset the selection. */
private class DeleteSheetTask(
    private val index: Int,
    private val model: SheetsViewModel,
) {
    suspend fun run(session: SheetSession) {
        val rollback = SheetOpBatch().apply { deleteSheet(index) }
        model.applyTracked(session, rollback)
        // Runs after applyTracked, so a default GridSelection replaces whatever was selected
        // before the delete.
        model.onSelectionChanged(GridSelection())
    }
}
