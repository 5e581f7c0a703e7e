/*
 * Applies a number format code to the target rectangle of one sheet as one tracked batch.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

internal suspend fun SheetsViewModel.applyNumFmt(
    session: SheetSession,
    sheet: Int,
    target: GridSelection,
    code: String,
) {
    val b = SheetOpBatch()
    b.setNumFmt(sheet, target.r1, target.c1, target.r2, target.c2, code)
    // Unlike applyFontName, no targetSheet is passed here.
    applyTracked(session, b)
}
