/*
 * Keeps the find bar in step with the view model's find state, opening or closing it only on a
 * change and re-rendering results each time.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectFindState() {
    viewModel.findState.collect { state ->
        val editMode = viewModel.uiState.value.mode == EditorMode.EDIT
        if (state.open && !findBar.isOpen) {
            findBar.open(state.query, state.replacement, state.matchCase, state.wholeWord, editMode)
        } else if (!state.open && findBar.isOpen) {
            findBar.close()
        }
        findBar.render(state.current, state.count, state.label, state.busy, editMode, state.limitReached)
    }
}
