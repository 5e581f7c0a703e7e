package com.briteto.tools.presenter

/**
 * A [ToolView] for callers that have no busy state to show (e.g. a page-thumbnail adapter): the
 * presenter still needs a view attached to deliver its results, and this one shows nothing.
 */
object EmptyView : ToolView {
    override fun onLoading(loading: Boolean) {
        // Nothing on screen stands for the load.
    }
}
