/*
 * Applies one style patch to the whole rectangle of a selection on the given sheet, as a single
 * batch sent through the view model's tracked apply path.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch

internal suspend fun applyStyleSelection(session: SheetSession, sheet: Int, target: GridSelection, patch: SheetStylePatch, model: SheetsViewModel) {
    val batch = SheetOpBatch()
    batch.setStyle(sheet, target.r1, target.c1, target.r2, target.c2, patch)
    model.applyTracked(session, batch)
}
