/*
 * Writes an autosave copy of the open slides document after an optional delay while holding
 * opMutex, then records the saved path in the recent list and as the last session.
 */
package com.sysafen.ezteditor.feature.slides

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun SlidesViewModel.persistAutosave(delayMs: Long = 0L) {
    delay(delayMs)
    opMutex.withLock {
        // With no session or no unsaved changes, nothing is written.
        val s = session ?: return
        if (!documentHasChanges()) return
        // Autosave failures are swallowed.
        runCatching {
            val ext = saveExt()
            val editBytes = exportBytes(s, ext)
            val key = docKey
            val path = repository.autosave(key, editBytes, ext)
            repository.touchRecent(
                sourceUri, titleName, path, ext, true,
                key,
            )
            repository.saveLastSession(key, titleName, true)
        }
    }
}
