/*
 * After a delay, autosaves the document under the operation lock, skipping when there is no
 * session or nothing changed.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun scheduleAutosaveOnce(viewModel: EditorViewModel, delayMs: Long) {
    delay(delayMs)
    viewModel.opMutex.withLock {
        val s = viewModel.session ?: return@withLock
        if (!viewModel.documentHasChanges()) return@withLock
        // Export, autosave and the recent-list and last-session records run in order, and any
        // failure silently stops the remaining steps.
        runCatching {
            val ext = viewModel.saveExt()
            val payload = viewModel.exportBytes(s, ext)
            val handle = viewModel.repository.autosave(viewModel.docKey, payload, ext)
            val title = s.meta.value.title
            viewModel.repository.touchRecent(viewModel.sourceUri, title, handle, ext, true, viewModel.docKey)
            viewModel.repository.saveLastSession(viewModel.docKey, title, true)
        }
    }
}
