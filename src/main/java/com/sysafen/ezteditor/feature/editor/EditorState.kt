package com.sysafen.ezteditor.feature.editor

/** Where the Word editor's document stands (EditorViewModel.state), as the top bar's mode toggle reads it. */
sealed class EditorState {
    /** Opening, or waiting for the document's password. */
    object Loading : EditorState()

    /** Open for reading and editing. */
    object Ready : EditorState()

    /** Opened read-only; editing starts through EditorViewModel.unlockReadOnlyEditing. */
    object ReadOnly : EditorState()
}
