package com.sysafen.ezteditor.feature.sheets

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refreshes edit status and, when the find panel is open, the find matches on each new generation.
 */
internal class AdoptSessionGenerationCollector(
    private val model: SheetsViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model.updateEditStatus()
        // Matches are recomputed only while the find panel is open; the value is unused.
        if (model._findState.value.open) {
            model.refreshFindMatches()
        }
    }
}
