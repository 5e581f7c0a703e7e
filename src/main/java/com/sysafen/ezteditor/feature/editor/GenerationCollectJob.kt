/*
 * Collects the view model's generation flow through a DocGenerationCollector bound to the
 * fragment.
 */
package com.sysafen.ezteditor.feature.editor

class GenerationCollectJob(private val fragment: EditorFragment) {
    suspend fun collect() {
        fragment.viewModel.generation.collect(DocGenerationCollector(fragment))
    }
}
