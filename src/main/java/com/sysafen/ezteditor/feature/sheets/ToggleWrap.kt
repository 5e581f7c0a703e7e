/*
 * Flips text wrapping over a selection, reading the anchor cell's wrap state and writing its
 * opposite to the whole rectangle as one style batch through the view model's tracked apply.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch

private suspend fun toggleWrap(session: SheetSession, sheet: Int, target: GridSelection, model: SheetsViewModel) {
    // The anchor decides for the whole range, even when other cells in it wrap differently.
    val state = session.cellState(sheet, target.anchorR, target.anchorC)
    val batch = SheetOpBatch()
    // 4096 marks the wrap field as set in the patch
    batch.setStyle(sheet, target.r1, target.c1, target.r2, target.c2,
        SheetStylePatch(4096, wrap = !state.wrap))
    model.applyTracked(session, batch)
}
