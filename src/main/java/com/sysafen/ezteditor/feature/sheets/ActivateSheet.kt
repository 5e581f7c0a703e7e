/*
 * Switches the session to another sheet and resets the selection to a default GridSelection, both
 * through an event and through onSelectionChanged.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

internal suspend fun SheetsViewModel.activateSheet(session: SheetSession, sheet: Int) {
    if (sheet == si) return
    session.setActiveSheet(sheet)
    eventChannel.trySend(SheetEvent.SelectCell(GridSelection(), false))
    onSelectionChanged(GridSelection())
}
