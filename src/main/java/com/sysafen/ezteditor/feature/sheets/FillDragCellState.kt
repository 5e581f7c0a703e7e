package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.CellState
import com.sysafen.ezteditor.core.engine.SheetSession

/** One cell's current state on the model's current sheet, read for a fill drag. */
internal suspend fun fillDragCellState(session: SheetSession, model: SheetsViewModel, row: Int, column: Int): CellState =
    session.cellState(model.si, row, column)
