/*
 * Turns a stored receiver into a callback that signals interaction start on a
 * ReadingToolbarController.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

internal class InteractionStartReference(private val receiver: Any?) : () -> Unit {
    override fun invoke() {
        (receiver as ReadingToolbarController).onInteractionStart()
    }
}
