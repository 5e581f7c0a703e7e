/*
 * Function object that toggles the reading toolbar through its controller on each call.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

class ToggleToolbarAction(private val controller: ReadingToolbarController) : () -> Unit {
    override fun invoke() {
        controller.toggle()
    }
}
