package pager

import app.widgets.PoolBuffer
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Shows an app pager ([DotsPager]) to the dots indicator in the indicator's own pager form: the
 * dots read the page count and current page through it, and a tapped dot moves [source].
 */
class DotsPagerAdapter(@JvmField val source: DotsPager) : DotsIndicator.Pager {
    override val count: Int
        get() = source.getCount()

    override val currentItem: Int
        get() = source.getCurrentPosition()

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) = source.setCurrentPosition(item)
}

/** Makes the dots follow [source] (the library's `indicator.pager = ...`); [refresh] draws them. */
fun DotsIndicator.setPager(source: DotsPager) {
    pager = DotsPagerAdapter(source)
}

/**
 * Redraws the dots and, for an app pager, replaces its page listener with a fresh
 * [PoolBuffer] for this indicator, so scrolling keeps moving the dots (the library's
 * refreshDots followed by refreshOnPageChangedListener).
 */
fun DotsIndicator.refresh() {
    refreshDots()
    val source = (pager as? DotsPagerAdapter)?.source ?: return
    source.close()
    source.setInterceptor(PoolBuffer(this))
}
