/*
 * Zero-argument callback that forwards to the view model's nextFind.
 */
package com.sysafen.ezteditor.feature.slides

private class NextFindAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.nextFind()
}
