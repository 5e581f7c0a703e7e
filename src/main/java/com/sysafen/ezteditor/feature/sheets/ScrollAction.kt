/*
 * Function object that passes each scroll offset and its animated flag unchanged to the reading
 * toolbar controller.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.ui.ReadingToolbarController

class ScrollAction(private val controller: ReadingToolbarController) : (Float, Boolean) -> Unit {
    override fun invoke(offset: Float, animated: Boolean) {
        controller.onScroll(offset, animated)
    }
}
