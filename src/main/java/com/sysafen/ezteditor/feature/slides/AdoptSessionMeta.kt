/*
 * Copies each session meta update into the UI state, keeps the current slide index valid for the
 * new count, then refreshes the edit status.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.flow.update

internal suspend fun SlidesViewModel.collectMeta(s: SlidesSession) {
    s.meta.collect { m ->
        _uiState.update {
            // For example, cur 5 with count 3 becomes 2, and a count of 0 resets cur to 0.
            it.copy(
                count = m.count,
                cur = if (m.count <= 0) 0 else it.cur.coerceIn(0, m.count - 1),
                canUndo = m.canUndo,
                canRedo = m.canRedo,
            )
        }
        updateEditStatus()
    }
}
