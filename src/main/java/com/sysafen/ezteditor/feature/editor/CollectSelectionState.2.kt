package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

/**
 * Suspends for as long as the selection flow runs, passing every state to onSelState.
 */
internal suspend fun EditorViewModel.collectSelectionState(session: EditorSession) {
    session.selectionState.collect { s -> onSelState(s) }
}
