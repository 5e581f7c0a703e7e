package pager

import indicator.PageListener

/**
 * What a page indicator needs from the pager it shows: the page count, the current page, and a
 * way to follow scrolling. Lets one indicator serve any kind of pager.
 */
interface PagerBinding {
    /** The page now shown. */
    fun getSelectedItem(): Int

    /** Moves to page [pos], animated. */
    fun setSelectedItem(pos: Int)

    /** Number of pages; a pager without content has none. */
    fun getCount(): Int

    /** True when the pager has at least one page. */
    fun isNotEmpty(): Boolean

    /** Starts passing scroll progress to [totalLength]; replaces the listener added before. */
    fun addPageListener(totalLength: PageListener)

    /** Stops passing scroll progress to the listener added last. */
    fun removePageListener()
}
