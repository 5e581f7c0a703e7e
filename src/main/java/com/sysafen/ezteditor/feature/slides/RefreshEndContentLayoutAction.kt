/*
 * Zero-argument callback that forwards to the deck view's refreshEndContentLayout.
 */
package com.sysafen.ezteditor.feature.slides

private class RefreshEndContentLayoutAction(
    private val receiver: SlideDeckView,
) : () -> Unit {
    override fun invoke() = receiver.refreshEndContentLayout()
}
