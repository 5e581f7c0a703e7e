package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.widget.Toast
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import com.sysafen.ezteditor.core.ui.R

/** Activate the chosen font, then apply it to the selection and persist it via the ViewModel;
 *  shows a toast when the font cannot be loaded. */
suspend fun applyFontFromMenu(
    context: Context,
    font: FontEntry,
    fragment: SheetsFragment,
    target: GridSelection,
    targetSheet: Int,
) {
    // Nothing is remembered or applied unless activation succeeds.
    if (SystemFontRepository.activate(context, font)) {
        SystemFontRepository.rememberRecent(context, font.name)
        // The editor updates only the anchor cell, while the view model receives the whole
        // selection and sheet.
        fragment.cellEditor.applyFont(target.anchorR, target.anchorC, font.name)
        fragment.viewModel.setFontName(font.name, target, targetSheet)
    } else {
        Toast.makeText(context, R.string.font_picker_load_failed,
            Toast.LENGTH_SHORT).show()
    }
}
