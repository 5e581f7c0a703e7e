/*
 * Mirrors the document's unsaved-changes flag onto the top bar's save indicator.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectEditStatus(): Nothing = viewModel.editStatus.collect { editStatus ->
    topbar.reflectSaveState(editStatus.documentHasChanges)
}
