/*
 * Mirrors each SheetMeta emission into the view model: stores the active sheet index, copies
 * names, undo and redo flags and freeze state into UI state, and reloads the grid only when
 * switching sheets.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetMeta
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Applies session metadata updates to the UI state and reloads the grid when the active sheet changes.
 */
internal class AdoptSessionMetaCollector(
    private val model: SheetsViewModel,
    private val session: SheetSession,
) : FlowCollector<SheetMeta> {
    override suspend fun emit(meta: SheetMeta) {
        // The old index is kept so the grid reload below runs only on a real sheet switch, not on
        // every metadata change.
        val prev = model.si
        model.si = meta.active
        // getOrNull gives null for an out-of-range index, so frozen falls back to false; freezeR 0
        // with freezeC 2 gives true.
        val activeInfo = meta.sheets.getOrNull(model.si)
        model._uiState.update {
            it.copy(
                activeSheet = model.si,
                sheetNames = meta.sheets.map { s -> s.name },
                canUndo = meta.canUndo,
                canRedo = meta.canRedo,
                frozen = (activeInfo?.freezeR ?: 0) > 0 || (activeInfo?.freezeC ?: 0) > 0,
            )
        }
        if (model.si != prev) {
            model.refreshGrid(session)
        }
        model.updateEditStatus()
    }
}
