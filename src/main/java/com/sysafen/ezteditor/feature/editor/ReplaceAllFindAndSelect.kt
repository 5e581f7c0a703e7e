/*
 * Replaces every search match with one text in a single batch and, if the first operation reports
 * success, collapses the selection to the first match's start, refreshes overlays and shows a
 * count.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.WriterSearchMatch

internal suspend fun replaceAllFindAndSelect(
    matches: List<WriterSearchMatch>,
    replacement: String,
    session: EditorSession,
    viewModel: EditorViewModel,
) {
    val batch = OpBatch().apply {
        // Descending so earlier indices stay valid.
        for (m in matches.asReversed()) replaceText(m.start, m.end, replacement)
    }
    val oks = session.apply(batch)
    // An empty result or a zero first result counts as failure, leaving the view model unchanged.
    if (oks.isEmpty() || oks[0] == 0) return
    viewModel.anchor = matches.first().start
    viewModel.focus  = viewModel.anchor
    session.setSelection(viewModel.anchor, viewModel.focus)
    viewModel.refreshOverlays(session)
    viewModel.toast(viewModel.str(R.string.ed_replaced_count, matches.size))
}
