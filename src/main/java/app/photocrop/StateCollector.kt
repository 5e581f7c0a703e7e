/*
 * Applies values collected from the crop state flows to the fragment's pager and controls. The
 * action number decides how the value is read: 0 reads it as the page list, 1 as the current
 * index, and any other number as a loading flag. Each branch casts the value without checking, so
 * a collector must be paired with a flow of the matching type, as StateObserverCoroutine does.
 * Adapter updates use notifyItemChanged with a payload, so only the affected item rebinds.
 */
package app.photocrop

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.FlowCollector
import photoeditor.data.PageState

class StateCollector(
    private val fragment: PhotoCropperFragment,
    private val action: Int
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        fun handle(action: Int) {
            when(action) {
                0 -> {
                    val pages = value as List<PageState>

                    val index = fragment.state.currentIndex.value
                    val position = if (fragment.isSinglePage) 0 else index
                    val adapter = fragment.pagerAdapter
                    // Crop controls are switched on when pages arrive while the controls are off.
                    // The range check keeps notifyItemChanged off positions the adapter doesn't
                    // have yet.
                    if (!adapter.showCropControls) {
                        adapter.showCropControls = true
                        if (position in 0 until adapter.itemCount) {
                            adapter.notifyItemChanged(position, "payload_crop_mode")
                        }
                    }
                    // In single-page mode the adapter receives only the current page, or an empty
                    // list when the index is past the end.
                    if (fragment.isSinglePage) {
                        val page = pages.getOrNull(index)
                        fragment.pagerAdapter.submitList(if (page != null) listOf(page) else emptyList())
                    } else {
                        fragment.pagerAdapter.submitList(pages)
                    }
                    PhotoCropperFragment.updatePageIndicator(fragment)
                    // The fourth card is visible only when there is more than one page.
                    if (!fragment.isSinglePage) { fragment.binding!!.cardFourth.visibility = if (pages.size > 1) View.VISIBLE else View.GONE }
                }
                1 -> {
                    val index = value as Int

                    if (!fragment.isSinglePage) {
                        // The pager jumps without animation, and only when it isn't already on
                        // that index.
                        if ((fragment.binding!!.seekBar as ViewPager2).currentItem != index) {
                            (fragment.binding!!.seekBar as ViewPager2).setCurrentItem(index, false)
                        }
                    }
                    PhotoCropperFragment.updatePageIndicator(fragment)

                    val page = fragment.state.pages.value.getOrNull(index)
                    if (page != null) {
                        // The mode is derived from the page. No corners gives NO_CROP, corners
                        // with AI corners give AI, and corners alone give MANUAL. For example,
                        // after the clear action, a page reads as NO_CROP even though its
                        // cornersWithAI remains.
                        fragment.setCropMode(
                            if (page.corners == null) CropMode.NO_CROP
                            else if (page.cornersWithAI != null) CropMode.AI
                            else CropMode.MANUAL,
                            false
                        )
                    }
                }
                else -> {
                    val loading = value as Boolean
                    val pos = if (fragment.isSinglePage) 0 else fragment.state.currentIndex.value
                    val adapter = fragment.pagerAdapter
                    adapter.showLoading = loading
                    if (pos in 0 until adapter.itemCount) {
                        adapter.notifyItemChanged(pos, "payload_loading")
                    }
                }
            }
        }

        handle(action)
    }
}
