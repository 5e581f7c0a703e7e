package com.sysafen.ezteditor.feature.sheets

/** Renders every UI state emitted by the view model. */
class CollectUiStateJob(private val fragment: SheetsFragment) {
    suspend fun collect() {
        // Runs until the flow ends or the calling coroutine is cancelled.
        fragment.viewModel.uiState.collect { state -> fragment.renderUiState(state) }
    }
}
