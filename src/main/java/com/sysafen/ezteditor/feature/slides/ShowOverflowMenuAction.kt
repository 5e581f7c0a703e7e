/*
 * Zero-argument callback that forwards to the slides fragment's showOverflowMenu.
 */
package com.sysafen.ezteditor.feature.slides

private class ShowOverflowMenuAction(
    private val receiver: SlidesFragment,
) : () -> Unit {
    override fun invoke() = receiver.showOverflowMenu()
}
