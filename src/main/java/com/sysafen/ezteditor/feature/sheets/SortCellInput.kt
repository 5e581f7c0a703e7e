/*
 * Returns the session's cell input at row and col of sheet si.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

internal suspend fun SheetsViewModel.sortCellInput(session: SheetSession, row: Int, col: Int): String =
    session.cellInput(si, row, col)
