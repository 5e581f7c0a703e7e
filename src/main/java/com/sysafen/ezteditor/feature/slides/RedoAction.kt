/*
 * Zero-argument callback that forwards to the view model's redo.
 */
package com.sysafen.ezteditor.feature.slides

private class RedoAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.redo()
}
