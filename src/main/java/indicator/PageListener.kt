package indicator

/**
 * Told how far a pager has been dragged, so a page indicator can move its marker along with the
 * finger rather than jump when the page settles.
 */
interface PageListener {
    /**
     * [position] is the page shown at the left edge and [offset] (0 until 1) how much of the
     * next page is visible; 2 and 0.5 mean half way between pages 2 and 3.
     */
    fun onPageScrolled(position: Int, offset: Float)
}
