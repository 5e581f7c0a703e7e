/*
 * Function object that forwards a previous-find step to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class PreviousFindAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.previousFind()
    }
}
