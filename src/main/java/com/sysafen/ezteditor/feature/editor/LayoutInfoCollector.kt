/*
 * Feeds a session's layout info stream into the view, dropping emissions whose strip height is not
 * positive so the view keeps its last layout.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.LayoutInfo

import kotlinx.coroutines.flow.FlowCollector

internal class LayoutInfoCollector(private val view: PdfReflowView) : FlowCollector<LayoutInfo> {
    override suspend fun emit(value: LayoutInfo) {
        if (value.stripHeight > 0f) view.docView.setLayoutInfoValue(value)
    }
}

/**
 * The Nothing return type means this never returns normally; it keeps collecting until its
 * coroutine is cancelled or the flow throws.
 */
internal suspend fun collectLayoutInfo(session: EditorSession, view: PdfReflowView): Nothing =
    session.layoutInfo.collect(LayoutInfoCollector(view))
