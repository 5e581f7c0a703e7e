/*
 * Feeds each caret rectangle from the view model to a CaretRectCollector for the fragment.
 */
package com.sysafen.ezteditor.feature.editor

class CaretRectCollectJob(private val fragment: EditorFragment) {
    suspend fun collect() {
        fragment.viewModel.caretRect.collect(CaretRectCollector(fragment))
    }
}
