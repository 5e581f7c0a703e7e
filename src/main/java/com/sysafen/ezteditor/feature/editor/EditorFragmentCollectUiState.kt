/*
 * Renders every UI state emitted by the view model, suspending until cancelled.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectUiState(): Nothing = viewModel.uiState.collect { renderUiState(it) }
