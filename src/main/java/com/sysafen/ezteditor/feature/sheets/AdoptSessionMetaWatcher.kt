package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

/**
 * Collects the session's metadata flow for the view model.
 */
private class AdoptSessionMetaWatcher(
    private val session: SheetSession,
    private val model: SheetsViewModel,
) {
    suspend fun run() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        session.meta.collect(AdoptSessionMetaCollector(model, session))
    }
}
