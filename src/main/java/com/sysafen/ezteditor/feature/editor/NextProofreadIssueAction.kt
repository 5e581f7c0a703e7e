/*
 * Wraps moving to the next proofread issue as a no-argument callback.
 */
package com.sysafen.ezteditor.feature.editor

class NextProofreadIssueAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.nextProofreadIssue()
}
