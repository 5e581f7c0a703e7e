/*
 * Each generation emission refreshes the show view, if one exists; the emitted value itself is
 * unused.
 */
package com.sysafen.ezteditor.feature.slides

internal class GenerationCollection(private val fragment: SlidesFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.generation.collect {
            fragment.showView?.refresh()
        }
    }
}
