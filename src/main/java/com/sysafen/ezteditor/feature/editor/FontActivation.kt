/*
 * Tries to activate a chosen font through the system font repository and, if that works, records
 * it as recent and applies it to the given formatting target.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.widget.Toast
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.SystemFontRepository

class FontActivation(
    private val context: Context,
    private val font: FontEntry,
    private val fragment: EditorFragment,
    private val target: TextFormattingTarget,
) {
    suspend fun activate() {
        // Only a successful activation touches the recent list and formatting; on failure a short
        // toast appears and setFontName is not called.
        if (SystemFontRepository.activate(context, font)) {
            SystemFontRepository.rememberRecent(context, font.name)
            fragment.viewModel.setFontName(font.name, target)
        } else {
            Toast.makeText(context, R.string.ed_font_load_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
