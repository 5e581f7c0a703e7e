/*
 * Copies title, page count and partial flag from each session meta emission into the view model's
 * UI state.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.flow.update

internal suspend fun EditorViewModel.collectMeta(session: EditorSession) {
    session.meta.collect { m ->
        _uiState.update {
            // Other UI-state fields are kept unchanged by the copy.
            it.copy(
                title = m.title,
                // 部分計測中は推定ページ数と計測済みページ数の大きい方を使う。
                pageCount = if (m.partial) maxOf(m.pagesEst, m.pageCount) else m.pageCount,
                partial = m.partial,
            )
        }
    }
}
