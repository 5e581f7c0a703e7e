package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.flow.update

internal suspend fun EditorFragment.collectLayoutInfo() {
    // Each emitted layout info replaces the document view's value, with no filtering.
    viewModel.layoutInfo.collect { layoutInfo ->
        docView.setLayoutInfoValue(layoutInfo)
    }
}

internal suspend fun EditorViewModel.collectLayoutInfo(session: EditorSession) {
    session.layoutInfo.collect { info ->
        _layoutInfo.value = info
        // The print page count follows layout only in PRINT mode. Other modes leave it unchanged.
        if (_uiState.value.viewMode == DocViewMode.PRINT) _printPageCount.value = info.totalPages
        _uiState.update { it.copy(pageCount = info.totalPages, partial = info.partial) }
        // A partial layout restarts the compose loop on each emission.
        if (info.partial) startComposeLoop()
    }
}

/**
 * Returns only when the layout flow completes or the caller is cancelled.
 */
internal suspend fun collectLayoutInfo(session: EditorSession, view: PdfReflowView): Nothing =
    session.layoutInfo.collect(LayoutInfoCollector(view))
