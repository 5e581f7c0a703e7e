/*
 * Replaces one search match and, when the engine reports success, selects the inserted text and
 * refreshes the overlays.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.WriterSearchMatch

internal suspend fun replaceCurrentFindAndSelect(
    match: WriterSearchMatch,
    replacement: String,
    viewModel: EditorViewModel,
    session: EditorSession,
) {
    val batch = OpBatch().apply { replaceText(match.start, match.end, replacement) }
    val oks = session.apply(batch)
    if (oks.isEmpty() || oks[0] == 0) return
    // Select the inserted text; offsets are counted in UTF-8 bytes.
    viewModel.anchor = match.start
    // Example: replacing at offset 4 with "é", which is two UTF-8 bytes, puts the focus at offset
    // 6 in the same position record.
    viewModel.focus  = match.start.copy(off = match.start.off + replacement.toByteArray(Charsets.UTF_8).size)
    session.setSelection(viewModel.anchor, viewModel.focus)
    viewModel.refreshOverlays(session)
}
