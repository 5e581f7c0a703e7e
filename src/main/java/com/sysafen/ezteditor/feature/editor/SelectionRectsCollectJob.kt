/*
 * Collects the view model's selection rectangle flow through a SelectionRectsCollector tied to the
 * fragment.
 */
package com.sysafen.ezteditor.feature.editor

class SelectionRectsCollectJob(private val fragment: EditorFragment) {
    suspend fun collect() {
        fragment.viewModel.selectionRects.collect(SelectionRectsCollector(fragment))
    }
}
