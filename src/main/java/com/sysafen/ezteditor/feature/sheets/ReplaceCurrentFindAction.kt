/*
 * Function object forwarding a replace-current find request to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class ReplaceCurrentFindAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.replaceCurrentFind()
    }
}
