package com.sysafen.ezteditor.feature.slides

/**
 * Zero-argument callback that forwards to the view model's discardChangesForExit: the unsaved-changes
 * prompt's Discard.
 */
internal class DiscardChangesForExitAction(
    private val receiver: SlidesViewModel,
) : () -> Unit {
    override fun invoke() = receiver.discardChangesForExit()
}
