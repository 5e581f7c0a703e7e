/*
 * Flips one style flag over a selection, taking the anchor cell's state as the one to invert. The
 * flag is read through the given function, and the opposite value goes to the whole rectangle as
 * one tracked batch.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.CellState
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

internal suspend fun toggleFlag(session: SheetSession, sheet: Int, target: GridSelection, model: SheetsViewModel, mask: Int, bit: Int, current: (CellState) -> Boolean) {
    val state = session.cellState(sheet, target.anchorR, target.anchorC)
    val batch = SheetOpBatch()
    // When current is false for the anchor, flagsValue bit is written to every cell; when true, 0
    // is written.
    batch.setStyle(sheet, target.r1, target.c1, target.r2, target.c2, model.flagPatch(mask, bit, !current(state)))
    model.applyTracked(session, batch)
}
