package com.sysafen.ezteditor.feature.sheets

/** Pushes new grid info to the grid and restores the current selection. */
class CollectGridInfoJob(private val fragment: SheetsFragment) {
    suspend fun collect() {
        fragment.viewModel.gridInfo.collect { info ->
            fragment.grid.setSheet(fragment.viewModel.uiState.value.activeSheet, info, false)
            // Runs after setSheet so the selection applies to the newly set sheet.
            fragment.grid.setSelectionValue(fragment.viewModel.currentSelection())
        }
    }
}
