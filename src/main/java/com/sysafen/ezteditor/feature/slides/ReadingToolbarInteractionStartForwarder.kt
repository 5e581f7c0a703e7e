/*
 * Lets a ReadingToolbarController serve as a no-argument callback; each invocation makes exactly
 * one onInteractionStart call.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

/** Forwards interaction starts to [ReadingToolbarController.onInteractionStart]. */
private class ReadingToolbarInteractionStartForwarder(private val receiver: ReadingToolbarController) : () -> Unit {
    override fun invoke() { receiver.onInteractionStart() }
}
