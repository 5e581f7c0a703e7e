/*
 * Refreshes document-view font tiles for each revision above zero.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectFontRevision() {
    viewModel.fontRevision.collect { revision ->
        if (revision > 0L) docView.refreshFontTiles()
    }
}
