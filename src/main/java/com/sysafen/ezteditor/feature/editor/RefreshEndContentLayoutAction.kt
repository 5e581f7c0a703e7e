/*
 * Turns the document view's end-content layout refresh into a no-argument callback.
 */
package com.sysafen.ezteditor.feature.editor

class RefreshEndContentLayoutAction(
    private val documentView: DocumentView,
) : () -> Unit {
    override fun invoke() = documentView.refreshEndContentLayout()
}
