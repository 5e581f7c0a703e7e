/*
 * Sends each selection state to the quickbar and ribbon, and sets topbar undo and redo
 * availability from its flags.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

internal suspend fun EditorFragment.collectSelectionState() {
    viewModel.selState.collect { selection ->
        quickbar.reflect(selection)
        ribbon.reflect(selection)
        topbar.setUndoRedoEnabled(selection.canUndo, selection.canRedo)
    }
}
