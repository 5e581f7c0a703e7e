/*
 * Four-argument callback that passes the query, replacement, match-case and whole-word flags
 * unchanged to the view model's updateFindReplace.
 */
package com.sysafen.ezteditor.feature.slides

private class UpdateFindReplaceAction(
    private val receiver: SlidesViewModel,
) : (String, String, Boolean, Boolean) -> Unit {
    override fun invoke(query: String, replacement: String, matchCase: Boolean, wholeWord: Boolean) =
        receiver.updateFindReplace(query, replacement, matchCase, wholeWord)
}
