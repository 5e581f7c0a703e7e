/*
 * Gathers seed text and the cell rectangle from the session and sends both to the UI as one edit
 * event.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

/** `beginEdit` body: seed text, cell rect, emit [SheetEvent.BeginCellEdit]. */
private class BeginCellEditTask(
    private val initial: String?,
    private val model: SheetsViewModel,
    private val r: Int,
    private val c: Int,
    private val focusCell: Boolean,
) {
    suspend fun run(session: SheetSession) {
        // Only null falls back to the stored input; an empty string is kept as the seed.
        val seed = initial ?: session.cellInput(model.si, r, c)
        val fs = session.cellRect(model.si, r, c)
        model.eventChannel.trySend(SheetEvent.BeginCellEdit(r, c, seed, fs, focusCell))
    }
}
