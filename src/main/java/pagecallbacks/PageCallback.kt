package pagecallbacks

import androidx.viewpager2.widget.ViewPager2
import indicator.PageListener

/**
 * Registered on a ViewPager2 to pass its scroll progress on to a [PageListener] (a page
 * indicator). [kind] 0 is the only form built so far: it forwards every scroll step.
 */
class PageCallback(
    @JvmField val listener: PageListener,
    @JvmField val kind: Int
) : ViewPager2.OnPageChangeCallback() {

    /** Forwards the pager's position and fraction; the pixel offset is not needed. */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener.onPageScrolled(position, positionOffset)
    }
}
