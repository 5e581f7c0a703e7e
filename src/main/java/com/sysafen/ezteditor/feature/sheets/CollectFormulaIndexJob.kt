package com.sysafen.ezteditor.feature.sheets

import androidx.core.view.isVisible

/** Refreshes formula suggestions when the workbook index changes while the cell editor is shown. */
class CollectFormulaIndexJob(private val fragment: SheetsFragment) {
    suspend fun collect() {
        fragment.viewModel.formulaWorkbookIndex.collect {
            // Index changes while the cell editor is hidden are ignored; suggestions use current
            // text and cursor.
            fragment.cellEditor.takeIf { view -> view.isVisible }?.let {
                fragment.refreshFormulaSuggestions(fragment.currentEditorText(), fragment.currentEditorCursor())
            }
        }
    }
}
