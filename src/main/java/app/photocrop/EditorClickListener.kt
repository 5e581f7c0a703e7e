/*
 * Handles clicks on the crop screen, with the action number choosing the behavior: moving to the
 * previous or next page, applying the current crop to every page, finishing, going back, rotating,
 * flipping, clearing corners, or AI cropping. The rotate, flip, clear and manual apply-to-all
 * branches copy each changed PageState and assign a new list to pagesState, so collectors of that
 * state see a fresh value. Rotate and flip first change the perspective view on screen, which they
 * find through the pager's inner RecyclerView, and then copy the result into the page state.
 */
package app.photocrop

import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity
import editor.EditorEvent
import editor.PhotoEditorViewModel
import editor.aiCropPage
import kotlinx.coroutines.launch
import app.pdf.render.MappingFunction
import photoeditor.data.PageState

// Click handler for the crop screen; [action] selects which button it serves.
class EditorClickListener(private val fragment: PhotoCropperFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(action) {
            0 -> {
                val currentIndex = fragment.state.currentIndexState
                val previous = currentIndex.value - 1
                // Stepping back stops at index 0, so on the first page the click does nothing.
                if (previous >= 0) {
                    currentIndex.value = previous
                }
            }

            1 -> {
                // How the crop is applied to all pages depends on the current mode. Manual mode
                // copies the crop at once, while the other two modes go through a dialog first.
                when (fragment.cropMode) {
                    CropMode.MANUAL -> {
                        // applyCornersToPage runs before the reference page is read, so whatever
                        // it stores on the current page is what gets copied to the rest.
                        fragment.applyCornersToPage()
                        val state = fragment.state
                        val refPage = state.pagesState.value.getOrNull(state.currentIndexState.value)
                        if (refPage != null) {
                            // Each page, the reference page included, gets its own clone of the
                            // reference corners instead of a shared instance. Rotation and flipX
                            // are copied as plain values.
                            state.pagesState.value = state.pagesState.value.map { page ->
                                page.copy().apply {
                                    corners = refPage.corners?.clone()
                                    cornersWithAI = refPage.cornersWithAI?.clone()
                                    rotation = refPage.rotation
                                    flipX = refPage.flipX
                                }
                            }
                        }
                        // The toast shows even when no reference page was found.
                        Toast.makeText(fragment.requireContext(), R.string.pe_apply_to_all, Toast.LENGTH_SHORT).show()
                    }
                    CropMode.NO_CROP -> {
                        fragment.showApplyAllDialog(
                            R.string.pe_apply_no_crop_title,
                            R.string.pe_apply_no_crop_message,
                            ResetAllCropsAction(fragment, 0)
                        )
                    }
                    CropMode.AI -> {
                        fragment.showApplyAllDialog(
                            R.string.pe_apply_ai_crop_title,
                            R.string.pe_apply_ai_crop_message,
                            ResetAllCropsAction(fragment, 1)
                        )
                    }
                }
            }

            2 -> {
                // Corners are stored before leaving this screen. A single-page edit pops back to
                // the previous fragment; otherwise the filter screen replaces this one in the
                // activity's container.
                fragment.applyCornersToPage()
                if (fragment.isSinglePage) {
                    fragment.parentFragmentManager.popBackStack()
                } else {
                    // The host activity must be a PhotoEditorWBActivity, or the cast throws
                    // ClassCastException.
                    val supportFragmentManager = (fragment.requireActivity() as PhotoEditorWBActivity).supportFragmentManager
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, PhotoFilterFragment(), null)
                        .commit()
                }
            }

            3 -> {
                fragment.state.selectNext()
            }

            4 -> {
                // Going through the dispatcher lets any registered back callbacks handle the
                // press.
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            }

            5 -> {
                fragment.state.sendEvent(EditorEvent.PageSelected(fragment.state.currentIndexState.value))
            }

            6 -> {
                // ViewPager2 holds its pages in an internal RecyclerView, its first child. If that
                // child isn't a RecyclerView, the click is ignored.
                val pagerView = fragment.binding!!.seekBar as ViewPager2
                val recyclerView = pagerView.getChildAt(0) as? RecyclerView
                if (recyclerView != null) {
                    // In single-page mode the adapter holds only one item, so the position is 0
                    // whatever the page index is.
                    val pos = if (fragment.isSinglePage) 0 else fragment.state.currentIndex.value
                    val perspectiveImage = fragment.pagerAdapter.findPerspectiveView(recyclerView, pos)
                    perspectiveImage?.let {
                        it.rotationAngle -= 90f
                        val state = fragment.state
                        // Brings the angle into 0..359 even when it has gone negative. For
                        // example, -450 gives -450 % 360 = -90, then +360 = 270, then 270 % 360 =
                        // 270.
                        val angle = (((it.rotationAngle.toInt() % 360) + 360) % 360)
                        val index = state.currentIndexState.value
                        val pages = state.pagesState.value.toMutableList()
                        // If the index is out of range, the view still rotates and only the page
                        // state update is skipped.
                        if (index >= 0 && index < pages.size) {
                            pages[index] = pages[index].copy().apply { rotation = angle }
                            state.pagesState.value = pages
                        }
                    }
                }
            }

            7 -> {
                val pv = fragment.binding!!.seekBar as ViewPager2
                val ri = pv.getChildAt(0) as? RecyclerView
                if (ri != null) {
                    val pos = if (fragment.isSinglePage) 0 else fragment.state.currentIndex.value
                    val pi = fragment.pagerAdapter.findPerspectiveView(ri, pos)
                    pi?.let {
                        // Toggles from the view's current flag, then reads it back, so the page
                        // stores what the view now shows.
                        it.setFlipX(!it.transform.flipX)
                        val state = fragment.state
                        val flipped = it.transform.flipX
                        val index = state.currentIndexState.value
                        val pages = state.pagesState.value.toMutableList()
                        if (index >= 0 && index < pages.size) {
                            pages[index] = pages[index].copy().apply { flipX = flipped }
                            state.pagesState.value = pages
                        }
                    }
                }
            }

            8 -> {
                val state = fragment.state
                val index = state.currentIndexState.value
                val pages = state.pagesState.value.toMutableList()
                if (index >= 0 && index < pages.size) {
                    // Only the manual corners are cleared and cornersWithAI is kept. The mode then
                    // switches to NO_CROP.
                    pages[index] = pages[index].copy().apply { corners = null }
                    state.pagesState.value = pages
                }
                state.sendEvent(EditorEvent.Refresh)
                fragment.setCropMode(CropMode.NO_CROP, true)
            }

            else -> {
                // Any action above 8 lands here, and nothing happens when the current index has no
                // page.
                val page = fragment.state.pagesState.value.getOrNull(fragment.state.currentIndexState.value)
                if (page != null) {
                    // If AI corners already exist, the page is remapped and the view refreshed.
                    // Otherwise the AI crop runs in the view model's scope, so it outlives this
                    // click and is cancelled when the view model is cleared.
                    if (page.cornersWithAI != null) {
                        fragment.state.updatePage { MappingFunction(8).invoke(it) as PageState }
                        fragment.state.sendEvent(EditorEvent.Refresh)
                    } else {
                        fragment.state.viewModelScope.launch {
                            PhotoEditorViewModel.aiCropPage(fragment.state, page)
                        }
                    }
                }
            }
        }
    }
}
