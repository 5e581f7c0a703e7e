/*
 * Function object that forwards a redo request to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class RedoAction(private val viewModel: SheetsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.redo()
    }
}
