/*
 * Function object that passes the query, the replacement, and the match-case and whole-word flags
 * straight to the view model.
 */
package com.sysafen.ezteditor.feature.sheets

class UpdateFindReplaceAction(private val viewModel: SheetsViewModel) : (String, String, Boolean, Boolean) -> Unit {
    override fun invoke(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) {
        viewModel.updateFindReplace(query, replacement, matchCase, wholeWord)
    }
}
