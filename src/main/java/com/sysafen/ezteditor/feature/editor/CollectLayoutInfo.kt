package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.flow.update

internal suspend fun EditorFragment.collectLayoutInfo() {
    // Each emitted layout info replaces the document view's value, with no filtering.
    viewModel.layoutInfo.collect { layoutInfo ->
        docView.setLayoutInfoValue(layoutInfo)
    }
}

/**
 * Returns only when the layout flow completes or the caller is cancelled.
 */
internal suspend fun collectLayoutInfo(session: EditorSession, view: PdfReflowView): Nothing =
    session.layoutInfo.collect(LayoutInfoCollector(view))
