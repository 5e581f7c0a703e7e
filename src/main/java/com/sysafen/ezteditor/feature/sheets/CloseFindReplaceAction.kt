/*
 * Function object that forwards closing find-and-replace to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class CloseFindReplaceAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeFindReplace()
    }
}
