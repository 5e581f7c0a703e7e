/*
 * Zero-argument callback that forwards to the view model's replaceCurrentFind.
 */
package com.sysafen.ezteditor.feature.slides

private class ReplaceCurrentFindAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.replaceCurrentFind()
}
