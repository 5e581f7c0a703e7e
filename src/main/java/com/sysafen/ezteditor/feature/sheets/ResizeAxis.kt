/*
 * Sets one column width or row height in pixels on the model's current sheet, using a one-entry
 * batch applied through the tracked path with the bulk hint set.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

/** 调整列宽/行高（像素）。 */
internal suspend fun resizeAxis(
    model: SheetsViewModel,
    session: SheetSession,
    isCol: Boolean,
    index: Int,
    sizePx: Float,
) {
    val axis = listOf(Pair(index, sizePx))
    val batch = SheetOpBatch()
    if (isCol) batch.setColW(model.si, axis) else batch.setRowH(model.si, axis)
    model.applyTracked(session, batch, bulkHint = true)
}
