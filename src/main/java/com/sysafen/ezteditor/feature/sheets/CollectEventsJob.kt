package com.sysafen.ezteditor.feature.sheets

/** Forwards one-off view model events to the fragment. */
class CollectEventsJob(private val fragment: SheetsFragment) {
    suspend fun collect() {
        // Events are handled one at a time, in emission order.
        fragment.viewModel.events.collect { event -> fragment.handleEvent(event) }
    }
}
