/*
 * Watches the document fonts plus the system and Google font states, and re-renders the fragment's
 * missing-fonts notice whenever any of them emits.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.SystemFontRepository

import kotlinx.coroutines.flow.combine

/** Re-renders the missing-fonts notice whenever document, system or Google fonts change. */
class CollectDocumentFontsJob(private val fragment: SheetsFragment) {
    suspend fun collect() {
        // The system font state is dropped here; it only triggers a re-render.
        combine(fragment.viewModel.documentFonts, SystemFontRepository.state, GoogleFontRepository.state) { fonts, _, google -> Pair(fonts, google) }
                                .collect { (fonts, fontState) -> fragment.renderMissingFonts(fonts, fontState) }
    }
}
