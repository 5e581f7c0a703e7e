/*
 * Builds a one-step batch that sets the font name over the target rectangle and applies it through
 * applyTracked for the given sheet.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch

/** Áp font cho vùng chọn trên trang tính đã cho. */
internal suspend fun SheetsViewModel.applyFontName(
    session: SheetSession,
    sheet: Int,
    target: GridSelection,
    name: String,
) {
    val b = SheetOpBatch()
    // The rectangle runs from corner (r1, c1) to corner (r2, c2).
    b.setStyle(
        sheet, target.r1, target.c1,
        target.r2, target.c2,
        SheetStylePatch(mask = 2, fontName = name),
    )
    applyTracked(session, b, targetSheet = sheet)
}
