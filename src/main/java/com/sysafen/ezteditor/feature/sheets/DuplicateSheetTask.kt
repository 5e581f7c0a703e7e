/*
 * Duplicates one sheet through a tracked single-op batch, then makes the copy the active sheet.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

/** `duplicateSheet(index)` body: duplicate sheet and activate the copy. */
private class DuplicateSheetTask(
    private val index: Int,
    private val model: SheetsViewModel,
) {
    suspend fun run(session: SheetSession) {
        val rollback = SheetOpBatch().apply { duplicateSheet(index) }
        model.applyTracked(session, rollback)
        // Activates the slot after the source, so duplicating sheet 2 activates sheet 3; it
        // follows applyTracked so that slot exists.
        session.setActiveSheet(index + 1)
    }
}
