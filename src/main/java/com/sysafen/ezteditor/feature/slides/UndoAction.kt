/*
 * Zero-argument callback that forwards to the view model's undo.
 */
package com.sysafen.ezteditor.feature.slides

private class UndoAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.undo()
}
