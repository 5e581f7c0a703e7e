/*
 * Always highlights the paragraph, but scrolls to it only while the view exists, read-aloud is
 * active and this request is still current.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.ensureParagraphVisible(paragraph: ReadAloudParagraph, generation: Int) {
    val fs = viewModel.highlightReadAloudParagraph(paragraph)
    if (hasLiveView() && readAloudActive && generation == readAloudRequest) {
        docView.ensureReadAloudVisible(fs)
    }
}
