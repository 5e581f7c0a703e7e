/*
 * Handles the system back press for the editor, closing one layer per press in this order: the
 * proofreading review, then the find bar, then read-aloud. Once those are closed, it checks for
 * leaving the editor. It does nothing while an exit after save is pending, exits at once when
 * nothing changed, and otherwise shows the unsaved-changes prompt. The `unsavedPromptVisible` flag
 * on the fragment keeps that prompt to one at a time, and the dismiss listener resets it.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.DialogInterface
import androidx.activity.OnBackPressedCallback
import com.sysafen.ezteditor.core.ui.UnsavedChangesPrompt

internal class EditorFragmentBackCallback(
    private val fragment: EditorFragment,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        if (fragment.viewModel.proofreadReview.value != null) {
            fragment.viewModel.cancelProofreadReview()
            return
        }
        // findBar is lateinit and may not be set up yet
        val findBar = try {
            fragment.findBar
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (findBar != null && findBar.isOpen) {
            findBar.close()
            return
        }
        if (fragment.readAloudActive || fragment.readAloudLoading) {
            fragment.stopReadAloud()
            return
        }
        // A save that will close the editor is already underway, so the press is swallowed.
        if (fragment.viewModel.isExitAfterSaveRequested()) {
            return
        }
        if (!fragment.viewModel.documentHasChanges()) {
            fragment.viewModel.exitWithoutChanges()
            return
        }
        // A repeated back press while the prompt is showing must not stack a second dialog.
        if (fragment.unsavedPromptVisible) {
            return
        }
        fragment.unsavedPromptVisible = true
        val dialog = UnsavedChangesPrompt.show(
            fragment.requireContext(),
            EditorFragmentActionSupplier(fragment, 27) as () -> Unit,
            fragment.viewModel::discardChangesForExit,
        )
        // Any dismissal, whether save, discard or cancel, clears the flag so the prompt can show
        // again.
        dialog.setOnDismissListener { clearUnsavedPrompt(fragment, it) }
    }

    companion object {
        /** The unsaved-changes prompt's save: the document is saved, then the editor closes. */
        @JvmStatic
        fun saveBeforeExit(fragment: EditorFragment) {
            fragment.viewModel.saveCurrent(true)
        }

        /** The unsaved-changes prompt closed: a later back press may show it again. */
        @JvmStatic
        fun clearUnsavedPrompt(fragment: EditorFragment, dialog: DialogInterface) {
            fragment.unsavedPromptVisible = false
        }
    }
}
