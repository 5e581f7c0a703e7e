package pager

import app.widgets.PoolBuffer

/**
 * The pager a dots indicator follows: it reads the page count and current page from it, moves it
 * when a dot is tapped, and listens to its page changes while attached.
 */
interface DotsPager {
    /** Index of the page shown now. */
    fun getCurrentPosition(): Int

    /** Moves the pager to page [item]. */
    fun setCurrentPosition(item: Int)

    /** Number of pages, 0 when the pager has no content. */
    fun getCount(): Int

    /** True when there is at least one page, so the indicator draws dots. */
    fun hasPages(): Boolean

    /** Stops forwarding page changes to the indicator (undoes [setInterceptor]). */
    fun close()

    /** Forwards every page change of the pager to [runnable] until [close]. */
    fun setInterceptor(runnable: PoolBuffer)
}
