package com.sysafen.ezteditor.core.engine

/**
 * All three flags default to false when not given.
 */
data class DocumentEditStatus(
    val documentHasChanges: Boolean = false,
    val hasUndo: Boolean = false,
    val hasRedo: Boolean = false,
)
