/*
 * Signals the reading toolbar controller that a user interaction has started, exposed as a
 * no-argument callback.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

class OnInteractionStartAction(
    private val readingToolbar: ReadingToolbarController,
) : () -> Unit {
    override fun invoke() = readingToolbar.onInteractionStart()
}
