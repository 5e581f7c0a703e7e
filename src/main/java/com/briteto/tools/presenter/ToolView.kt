package com.briteto.tools.presenter

/**
 * The screen a [ToolPresenter] works for: it hears when a background load starts and ends, so it
 * can show or hide its own busy state.
 */
interface ToolView {
    /** True when a load starts, false when it has finished (opened or failed). */
    fun onLoading(loading: Boolean)
}
