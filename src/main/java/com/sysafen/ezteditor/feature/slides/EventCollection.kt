/*
 * Suspends while collecting view-model events, passing each one to the fragment's event handler.
 */
package com.sysafen.ezteditor.feature.slides

internal class EventCollection(private val fragment: SlidesFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.events.collect { event -> fragment.handleEvent(event) }
    }
}
