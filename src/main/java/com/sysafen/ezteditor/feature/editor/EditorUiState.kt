package com.sysafen.ezteditor.feature.editor

/**
 * What the Word editor screen shows, apart from the document itself: read or edit [mode], the
 * page layout ([viewMode]), the title, the current page of [pageCount] ([partial] while pages are
 * still being composed), zoom, which panels are open, and undo state.
 */
data class EditorUiState(
    val mode: EditorMode = EditorMode.READ,
    val viewMode: DocViewMode = DocViewMode.PRINT,
    val title: String = "",
    val curPage: Int = 1,
    val pageCount: Int = 1,
    val partial: Boolean = false,
    val zoom: Float = 1f,
    val loading: Boolean = false,
    val ribbonOpen: Boolean = false,
    val toolbarTab: Int = 0,
    val showFormatPane: Boolean = false,
    val hasSelection: Boolean = false,
    val keyboardVisible: Boolean = false,
    val passwordPromptVisible: Boolean = false,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    /** Opened read-only (saved only through Save As) until editing is unlocked. */
    val readOnly: Boolean = false,
) {
    val isEditMode: Boolean get() = mode == EditorMode.EDIT
}
