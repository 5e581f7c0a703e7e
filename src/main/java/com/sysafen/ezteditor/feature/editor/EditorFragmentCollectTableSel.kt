/*
 * Pushes each table selection to the document view and the table bar. It never returns.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectTableSel(): Nothing = viewModel.tableSel.collect { selection ->
    docView.setTableSelectionValue(selection)
    updateTableBar(selection)
}
