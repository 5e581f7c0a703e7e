package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import kotlinx.coroutines.flow.combine

// The document's fonts are combined with the system and Google font states;
// the system state only retriggers the render, its value is not used.
internal class DocumentFontsCollection(private val fragment: SlidesFragment) {

    suspend operator fun invoke() {
        // Nothing renders until all three flows have emitted once; afterwards any emission
        // re-renders with each flow's latest value.
        combine(
            fragment.viewModel.documentFonts,
            SystemFontRepository.state,
            GoogleFontRepository.state,
        ) { fonts, _, google -> fonts to google }.collect { (fonts, google) ->
            fragment.renderMissingFonts(fonts, google)
        }
    }
}
