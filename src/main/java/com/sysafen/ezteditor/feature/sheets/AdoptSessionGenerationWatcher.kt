package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

/**
 * Collects the session's generation flow for the view model.
 */
private class AdoptSessionGenerationWatcher(
    private val session: SheetSession,
    private val model: SheetsViewModel,
) {
    suspend fun run() {
        // Suspends until the generation flow completes or the caller is cancelled.
        session.generation.collect(AdoptSessionGenerationCollector(model))
    }
}
