/*
 * Function object that forwards a next-find step to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class NextFindAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.nextFind()
    }
}
