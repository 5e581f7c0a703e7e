/*
 * Pushes each image selection to the document view's highlight rectangle and the image bar.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectImageSel(): Nothing = viewModel.imageSel.collect { selection ->
    docView.setImageSelectionRect(selection?.rect)
    updateImageBar(selection)
}
