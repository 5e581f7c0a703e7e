/*
 * Function object asking the view model to discard changes for exit.
 */
package com.sysafen.ezteditor.feature.sheets

class DiscardChangesForExitAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.discardChangesForExit()
    }
}
