/*
 * Zero-argument callback that toggles the wrapped reading toolbar controller on each call.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

private class ToggleReadingToolbarAction(private val controller: ReadingToolbarController) : () -> Unit {
    override fun invoke() = controller.toggle()
}
