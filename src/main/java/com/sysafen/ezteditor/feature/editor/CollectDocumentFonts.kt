/*
 * Calls renderMissingFonts with the document's font families and the Google font state whenever
 * the families or either font repository change.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import kotlinx.coroutines.flow.combine

internal suspend fun EditorFragment.collectDocumentFonts() {
    // System font state is discarded, yet its updates still trigger a re-render.
    combine(
        viewModel.documentFonts,
        SystemFontRepository.state,
        GoogleFontRepository.state,
    ) { families, _, googleFonts -> families to googleFonts }.collect { (families, googleFonts) ->
        renderMissingFonts(families, googleFonts)
    }
}
