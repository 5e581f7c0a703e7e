package com.sysafen.ezteditor.feature.sheets

/** Redraws font-dependent grid tiles after a font revision. */
class CollectFontRevisionJob(private val fragment: SheetsFragment) {
    suspend fun collect() {
        // Revisions of zero or less never trigger a tile refresh.
        fragment.viewModel.fontRevision.collect { rev -> if (rev > 0L) fragment.grid.refreshFontTiles() }
    }
}
