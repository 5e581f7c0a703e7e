/*
 * Renders each UI state from the view model through the fragment while collection runs.
 */
package com.sysafen.ezteditor.feature.slides

internal class UiStateCollection(private val fragment: SlidesFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.uiState.collect { state -> fragment.renderUiState(state) }
    }
}
