/*
 * Exposes the reading toolbar's scroll handler as a two-argument callback, passing the drag
 * distance and the from-user flag through unchanged.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

class OnScrollAction(
    private val readingToolbar: ReadingToolbarController,
) : (Float, Boolean) -> Unit {
    override fun invoke(dragDistance: Float, fromUser: Boolean) =
        readingToolbar.onScroll(dragDistance, fromUser)
}
