/*
 * Suspends while collecting selection states, rendering each one through the fragment as it
 * arrives.
 */
package com.sysafen.ezteditor.feature.slides

internal class SelectionCollection(private val fragment: SlidesFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.selection.collect { state -> fragment.renderSelection(state) }
    }
}
