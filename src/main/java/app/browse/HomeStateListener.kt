/*
 * Routes tab selections from a TabLayout to one of three targets chosen by branch: the home
 * screen's search bar, a ViewPager's current page, or the scanner screen's bottom controls. The
 * target is typed as KeyEvent.Callback, which both activities and views implement. It is cast
 * according to branch, so a mismatched pair throws ClassCastException on the first selection. Only
 * onTabSelected does any work.
 */
package app.browse

import android.view.KeyEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import app.databinding.CameraBaseBinding

/** Tab listener shared by the home screen, a view pager and the scanner screen; [branch] selects the target. */
class HomeStateListener(
    private val target: KeyEvent.Callback,
    private val branch: Int
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(event: TabLayout.Tab?) {
        when (branch) {
            0 -> {
                val activity = target as MainActivity
                if (event != null) {
                    // The field's visibility is read before anything changes and drives every
                    // toggle below, while the text is cleared in every case. If the field is
                    // visible, the title, premium icon and search icon are hidden and the cancel
                    // icon is shown. If it is hidden, the reverse happens.
                    val isVisible = activity.binding.searchBinding.etSearchDoc.visibility == View.VISIBLE
                    activity.binding.searchBinding.etSearchDoc.text.clear()
                    activity.binding.searchBinding.lnlSearch.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
                    activity.binding.searchBinding.ivPremium.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
                    activity.binding.searchBinding.ivSearch.visibility = if (isVisible) View.GONE else View.VISIBLE
                    activity.binding.searchBinding.ivCancelSearch.visibility = if (isVisible) View.VISIBLE else View.GONE
                    activity.binding.searchBinding.tvPdfReader.visibility =
                        if (isVisible) View.GONE else View.VISIBLE
                    // Colours are applied on every selection, whatever the toggle state.
                    activity.binding.searchBinding.ivSearch.imageTintList = activity.getColorStateList(R.color.home_ink)
                    activity.binding.searchBinding.ivCancelSearch.imageTintList = activity.getColorStateList(R.color.home_ink)
                    activity.binding.searchBinding.ivDrawerMenu.imageTintList = activity.getColorStateList(R.color.home_ink)
                    activity.binding.searchBinding.tvPdfReader.setTextColor(activity.getColor(R.color.home_ink))
                    activity.binding.searchBinding.etSearchDoc.setHintTextColor(activity.getColor(R.color.home_muted))
                    activity.binding.searchBinding.etSearchDoc.setTextColor(activity.getColor(R.color.home_ink))
                    activity.binding.searchBinding.searchBarRoot.setBackgroundColor(activity.getColor(R.color.home_surface))
                    activity.binding.tabLayout.setBackgroundColor(activity.getColor(R.color.home_surface))
                    activity.binding.tabLayout.setSelectedTabIndicatorColor(activity.getColor(R.color.home_primary))
                    activity.window.statusBarColor = activity.getColor(R.color.home_surface)
                }
            }
            // The tab's position is used directly as the page index.
            1 -> (target as ViewPager).setCurrentItem(event!!.position)
            else -> {
                // If the scanner was opened from a caller, tab changes leave its layout untouched.
                val activity = target as ScannerActivity
                if (activity.fromCaller) {
                } else {
                    (activity.binding as CameraBaseBinding).clCameraRecentImages.visibility =
                        if (event == null || event.position != 0) View.GONE else View.VISIBLE
                    // Tab 0 shows the recent-images strip. On that tab the import control shows
                    // when no pages are selected, and the done control shows otherwise. Any other
                    // tab, or a null tab, hides the strip and shows import. For example, switching
                    // to tab 1 with three pages selected still shows import.
                    if (event != null && event.position == 0 && activity.selectedPages.isEmpty()) {
                        (activity.binding as CameraBaseBinding).llImportImage.visibility = View.VISIBLE
                        (activity.binding as CameraBaseBinding).llDone.visibility = View.GONE
                    } else if (event != null && event.position == 0) {
                        (activity.binding as CameraBaseBinding).llImportImage.visibility = View.GONE
                        (activity.binding as CameraBaseBinding).llDone.visibility = View.VISIBLE
                    } else {
                        (activity.binding as CameraBaseBinding).llImportImage.visibility = View.VISIBLE
                        (activity.binding as CameraBaseBinding).llDone.visibility = View.GONE
                    }
                }
            }
        }
    }

    /** Leaving a tab changes nothing; the newly selected tab sets the screen up. */
    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    /** Selecting the tab already shown changes nothing. */
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
