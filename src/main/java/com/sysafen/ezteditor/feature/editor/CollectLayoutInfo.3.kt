package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

/**
 * Returns only when the layout flow completes or the caller is cancelled.
 */
internal suspend fun collectLayoutInfo(session: EditorSession, view: PdfReflowView) =
    session.layoutInfo.collect(LayoutInfoCollector(view))
