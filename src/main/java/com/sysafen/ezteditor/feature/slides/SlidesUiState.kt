package com.sysafen.ezteditor.feature.slides

/** Immutable UI state of the slides screen. */
internal data class SlidesUiState(
    val mode: SlidesMode = SlidesMode.READ,
    val title: String = "",
    val count: Int = 0,
    val cur: Int = 0,
    val hasNotes: Boolean = false,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val ribbonOpen: Boolean = false,
    val presenting: Boolean = false,
    /** True until a document has been loaded into the screen. */
    val loading: Boolean = false,
    /** True while a long operation (e.g. a smart action) is running on the deck. */
    val busy: Boolean = false,
    /** True while a shape's text is open in the in-place editor. */
    val textEditing: Boolean = false,
)
