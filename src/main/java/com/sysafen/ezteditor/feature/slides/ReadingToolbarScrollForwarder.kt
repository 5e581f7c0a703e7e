/*
 * Lets a ReadingToolbarController serve as a (Float, Boolean) callback; each call passes dy and
 * fromUser through unchanged.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

/** Forwards scroll events to [ReadingToolbarController.onScroll]. */
private class ReadingToolbarScrollForwarder(private val receiver: ReadingToolbarController) : (Float, Boolean) -> Unit {
    override fun invoke(dy: Float, fromUser: Boolean) { receiver.onScroll(dy, fromUser) }
}
