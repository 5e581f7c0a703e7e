package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

/** `onFillDrag` helper: read one source cell input. */
internal class FillDragCellInputTask(
    private val session: SheetSession,
    private val model: SheetsViewModel,
) {
    /**
     * Reads from the active sheet, model.si, as it is at call time.
     */
    suspend operator fun invoke(r: Int, c: Int): String = session.cellInput(model.si, r, c)
}
