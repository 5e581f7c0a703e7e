package com.sysafen.ezteditor.feature.slides

// A revision above zero means the fonts changed, so the deck tiles, the
// filmstrip and the show are redrawn.
internal class FontRevisionCollection(private val fragment: SlidesFragment) {

    suspend operator fun invoke() {
        fragment.viewModel.fontRevision.collect { rev ->
            if (rev > 0L) {
                fragment.deck.refreshFontTiles()
                fragment.filmstrip.refreshFontThumbnails()
                // A null showView skips only the show; deck tiles and filmstrip still refresh.
                fragment.showView?.refresh()
            }
        }
    }
}
