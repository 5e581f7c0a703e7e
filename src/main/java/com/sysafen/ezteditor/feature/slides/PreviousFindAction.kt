/*
 * Zero-argument callback that forwards to the view model's previousFind.
 */
package com.sysafen.ezteditor.feature.slides

private class PreviousFindAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.previousFind()
}
