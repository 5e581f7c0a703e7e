/*
 * Reads a cell's display text on the view model's active sheet for sorting, empty when none.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

internal suspend fun sortSelectionDisplay(session: SheetSession, model: SheetsViewModel, row: Int, col: Int): String =
    session.cellDisplay(model.si, row, col).orEmpty()
