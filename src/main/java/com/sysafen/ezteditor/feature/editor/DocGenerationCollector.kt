/*
 * As a FlowCollector bound to one fragment, it can be passed straight to a flow's collect.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.flow.FlowCollector

/** Pushes document-generation changes to the rendered view. */
internal class DocGenerationCollector(
    private val fragment: EditorFragment,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Reads the view model's dirty range at emit time and sends it with each generation.
        fragment.docView.setDocGeneration(value, fragment.viewModel.dirtyRange)
    }
}
