/*
 * Rebuilds the session layout at a new width, pushes it to the view, restores the reading position
 * and refreshes the source page anchors.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

internal suspend fun relayout(view: PdfReflowView, session: EditorSession, rewrap: Boolean, widthDp: Float) {
    // The anchor is captured before relayout, while the old layout still exists; without rewrap it
    // stays null.
    val anchor = if (rewrap) view.captureReadingAnchor(session) else null
    val info = session.relayout(1, widthDp)
    if (rewrap) view.docView.applyRelayout(info) else view.docView.setLayoutInfoValue(info)
    view.restoreReadingAnchor(session, anchor)
    view.anchors = session.sourcePageAnchors()
    // Jump to the initial source page once, as soon as its anchor is known.
    if (!view.scrolledToInitialPage && view.initialSourcePage > 0 && view.initialSourcePage - 1 < view.anchors.size) {
        view.scrolledToInitialPage = true
        view.docView.scrollToStripY(view.anchors[view.initialSourcePage - 1])
    }
}
