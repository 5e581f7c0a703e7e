package pager

import androidx.viewpager2.widget.ViewPager2
import app.photocrop.PhotoCropperFragment

/**
 * Registered by the crop screen on its page pager. [kind] 1 (the only form built) follows the
 * user's swipes: the page being left keeps the corners dragged on it, then the view model's
 * current index moves to the page now shown, which updates the indicator and crop mode.
 */
class PageChangeCallback(
    @JvmField val fragment: PhotoCropperFragment,
    @JvmField val kind: Int
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val state = fragment.state
        // Single-page mode shows one item at position 0 that stands for the current index.
        if (fragment.isSinglePage || state.currentIndexState.value == position) return
        // The pager keeps its neighbour pages bound, so the page left still has its view here.
        fragment.applyCornersToPage()
        state.currentIndexState.value = position
    }
}
