/*
 * Zero-argument callback that forwards to the view model's replaceAllFind.
 */
package com.sysafen.ezteditor.feature.slides

private class ReplaceAllFindAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.replaceAllFind()
}
