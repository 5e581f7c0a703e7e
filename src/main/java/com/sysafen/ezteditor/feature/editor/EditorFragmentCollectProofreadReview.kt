/*
 * Each review change rebinds the review bar and replaces the document overlays, which are empty
 * when there is no review. It then re-renders the latest UI state.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectProofreadReview(): Nothing = viewModel.proofreadReview.collect { reviewState ->
    proofreadReviewBar.bind(reviewState)
    docView.setProofreadOverlaysValue(reviewState?.overlays().orEmpty())
    renderUiState(viewModel.uiState.value)
}
