/*
 * Function object that forwards a replace-all find request to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class ReplaceAllFindAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.replaceAllFind()
    }
}
