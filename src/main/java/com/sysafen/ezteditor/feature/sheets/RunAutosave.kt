/*
 * After the given delay, exports the session under the operation mutex and stores it as an
 * autosave. It then records the document as a dirty recent entry and as the last session.
 */
package com.sysafen.ezteditor.feature.sheets

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun runAutosave(model: SheetsViewModel, delayMs: Long) {
    delay(delayMs)
    model.opMutex.withLock {
        val s = model.session ?: return@withLock
        if (!model.documentHasChanges()) return@withLock
        // A failure in export or in any repository call is discarded, and the remaining steps are
        // skipped.
        runCatching {
            val originalExt = model.saveExt()
            val bytes = model.exportBytes(s, originalExt)
            val identity = model.repository.autosave(model.docKey, bytes, originalExt)
            model.repository.touchRecent(model.sourceUri, model._uiState.value.title, identity, originalExt, dirty = true, key = model.docKey)
            model.repository.saveLastSession(model.docKey, model._uiState.value.title, true)
        }
    }
}
