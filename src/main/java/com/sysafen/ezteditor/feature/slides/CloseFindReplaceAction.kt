/*
 * Zero-argument callback that forwards to the view model's closeFindReplace.
 */
package com.sysafen.ezteditor.feature.slides

private class CloseFindReplaceAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.closeFindReplace()
}
