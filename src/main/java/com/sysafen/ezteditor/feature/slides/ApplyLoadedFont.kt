package com.sysafen.ezteditor.feature.slides

import android.content.Context
import android.widget.Toast
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import com.sysafen.ezteditor.core.ui.R

/** Activate a font and apply it to the target text; shows a toast if it fails to load. */
internal suspend fun SlidesFragment.applyLoadedFont(
    context: Context,
    entry: FontEntry,
    target: ShapeSel?,
) {
    // The recent list and view model change only when activation succeeds; a failed load just
    // shows a toast.
    if (SystemFontRepository.activate(context, entry)) {
        SystemFontRepository.rememberRecent(context, entry.name)
        // With a null target, no text is restyled; only the view model's font name is set.
        if (target != null) textEdit.applyFont(target.slideIdx, target.shapeId, entry.name)
        viewModel.setFontName(entry.name, target)
    } else {
        Toast.makeText(context, R.string.font_picker_load_failed, Toast.LENGTH_SHORT).show()
    }
}
