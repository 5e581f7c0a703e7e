/*
 * Handles the photo filter screen's buttons, with the action code choosing the behaviour. The
 * codes cover stepping between pages, rotating or flipping the visible page, opening, cancelling
 * or applying the adjust panel, opening the cropper, applying filters to all pages and saving.
 * Most branches act on the perspective view found through the pager, then write the result back
 * into the view model's pagesState at currentIndexState. Saving first checks whether any page uses
 * a premium filter, then shows a progress dialog while a coroutine writes the pages.
 */
package app.photocrop

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity
import cropdialog.ApplyAllDialogBinding
import editor.AdjustSnapshot
import editor.EditorEvent
import kotlinx.coroutines.launch
import photoeditor.PhotoSaveCoroutine
import viewbinding.DialogPeSavingBinding

class PhotoEditorClickListener(
    private val presenter: PhotoFilterFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            4 -> presenter.selectAdjustMode(AdjustType.SATURATION)
            0 -> {
                val indexState = presenter.viewModel.currentIndexState
                // The previous page is set only when the result is not negative, so on page 0 the
                // click does nothing, and going forward is left to selectNext.
                val previous = indexState.value - 1
                if (previous >= 0) {
                    indexState.value = previous
                }
            }

            1 -> presenter.viewModel.selectNext()
            8 -> {
                // If the pager's inner RecyclerView or the current page's view can't be found, the
                // rotate click changes nothing.
                val recycler =
                    presenter.binding!!.viewPager.getChildAt(0) as? RecyclerView
                val holder = recycler?.let {
                    presenter.pagerAdapter.findPerspectiveView(it, presenter.viewModel.currentIndex.value)
                }

                holder?.let {
                    // The view turns by -90 degrees, and the stored value is normalised, for
                    // example -90 gives (-90 % 360 + 360) % 360 = 270 and -450 gives 270 too.
                    it.rotationAngle -= 90f
                    val viewModel = presenter.viewModel
                    // keep the stored angle within 0..359
                    val updatedRotation = (it.rotationAngle.toInt() % 360 + 360) % 360
                    val index = viewModel.currentIndexState.value
                    // The list and the page are both copied and a new list is assigned, so
                    // observers of pagesState get a new value and the page object in the old list
                    // stays unchanged. An index outside the list is skipped.
                    val list = viewModel.pagesState.value.toMutableList()
                    if (index >= 0 && index < list.size) {
                        val page = list[index].copy()
                        page.rotation = updatedRotation
                        list[index] = page
                        viewModel.pagesState.value = list
                    }
                }
            }

            9 -> {
                val recycler =
                    presenter.binding!!.viewPager.getChildAt(0) as? RecyclerView
                val holder = recycler?.let {
                    presenter.pagerAdapter.findPerspectiveView(it, presenter.viewModel.currentIndex.value)
                }

                holder?.let {
                    val transform = it.transform
                    it.setFlipX(!transform.flipX)
                    val viewModel = presenter.viewModel
                    // The saved flag is read from the view's transform after setFlipX has been
                    // called.
                    val flipX = transform.flipX
                    val index = viewModel.currentIndexState.value
                    val list = viewModel.pagesState.value.toMutableList()
                    if (index >= 0 && index < list.size) {
                        val page = list[index].copy()
                        page.flipX = flipX
                        list[index] = page
                        viewModel.pagesState.value = list
                    }
                }
            }

            10 -> {
                // Entering the adjust panel hides the main actions, top bar, tools and page
                // navigation.
                presenter.binding!!.layoutMainActions.visibility = View.GONE
                presenter.binding!!.layoutAdjust.visibility = View.VISIBLE
                // Apply to all is offered only when there are at least two pages.
                presenter.binding!!.cbApplyAll.visibility = if (presenter.viewModel.pages.value.size > 1) View.VISIBLE else View.GONE

                // Swiping is turned off, so the current index, and the page being adjusted, can't
                // change while the panel is open.
                presenter.binding!!.viewPager.isUserInputEnabled = false
                presenter.binding!!.layoutTopBar.visibility = View.GONE
                presenter.binding!!.layoutTools.visibility = View.GONE
                presenter.binding!!.layoutPageNav.visibility = View.GONE
                presenter.selectAdjustMode(presenter.currentMode)
            }

            // Opens the cropper in single-page mode in place of this screen, and the back stack
            // entry lets Back return here.
            14 -> {
                (presenter.requireActivity() as PhotoEditorWBActivity).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        PhotoCropperFragment().apply {
                            arguments = Bundle().apply {
                                putBoolean("arg_single_page", true)
                            }
                        }
                    )
                    .addToBackStack(null)
                    .commit()
            }

            6 -> {
                // Cancel copies the current page's stored brightness, contrast, saturation and
                // warmth back onto the view, which discards unsaved slider changes. If there is no
                // page at the index, this step is skipped, but the panel still closes.
                presenter.viewModel.pages.value.getOrNull(presenter.viewModel.currentIndex.value)?.let {
                    val recycler =
                        presenter.binding!!.viewPager.getChildAt(0) as? RecyclerView
                    val holder = recycler?.let {
                        presenter.pagerAdapter.findPerspectiveView(
                            it,
                            presenter.viewModel.currentIndex.value
                        )
                    }

                    holder?.let { it2 ->
                        it2.brightness = it.brightness
                        it2.contrast = it.contrast
                        it2.saturation = it.saturation
                        it2.warmth = it.warmth
                    }
                }

                presenter.showContent()
            }

            7 -> {
                val recycler =
                    presenter.binding!!.viewPager.getChildAt(0) as? RecyclerView
                val holder = recycler?.let {
                    presenter.pagerAdapter.findPerspectiveView(it, presenter.viewModel.currentIndex.value)
                }

                // Apply stores the view's four current values for the current page through
                // updatePage.
                holder?.let { it2 ->
                    presenter.viewModel.updatePage(
                        AdjustSnapshot(
                            it2.brightness,
                            it2.contrast,
                            it2.saturation,
                            it2.warmth
                        )
                    )
                }

                // When apply to all is checked, the current page's stored four values are copied
                // onto a copy of every page, including the current one. The box is then cleared,
                // so the next adjust session starts unchecked.
                if (presenter.binding!!.cbApplyAll.isChecked) {
                    val viewModel = presenter.viewModel
                    val pagesState = viewModel.pagesState
                    val current = pagesState.value.getOrNull(viewModel.currentIndexState.value)
                    if (current != null) {
                        pagesState.value = pagesState.value.map { page ->
                            val updated = page.copy()
                            updated.brightness = current.brightness
                            updated.contrast = current.contrast
                            updated.saturation = current.saturation
                            updated.warmth = current.warmth
                            updated
                        }
                    }
                    presenter.binding!!.cbApplyAll.isChecked = false
                }

                presenter.showContent()
            }

            3 -> presenter.selectAdjustMode(AdjustType.BRIGHTNESS)
            2 -> presenter.selectAdjustMode(AdjustType.CONTRAST)
            13 -> presenter.requireActivity().onBackPressedDispatcher.onBackPressed()
            5 -> presenter.selectAdjustMode(AdjustType.WARMTH) //warmth
            11 -> {
                // The lambda reads the current index when Apply is pressed, not when the dialog
                // opens.
                val onApply = {
                    presenter.viewModel.applyAllFilters(presenter.viewModel.currentIndexState.value)
                }
                val dialog = Dialog(presenter.requireContext())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val dialogBinding = ApplyAllDialogBinding.inflate(presenter.layoutInflater)
                dialogBinding.titleText.setText(R.string.pe_apply_filter_title)
                dialogBinding.messageText.setText(R.string.pe_apply_filter_message)
                dialog.setContentView(dialogBinding.root)
                dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
                dialogBinding.applyButton.setOnClickListener {
                    onApply()
                    dialog.dismiss()
                }
                dialog.show()
            }

            12 ->
                savePhoto()

            else -> {
                // Any unlisted action code sends PageSelected again for the current index.
                val viewModel = presenter.viewModel
                viewModel.sendEvent(EditorEvent.PageSelected(viewModel.currentIndexState.value))
            }
        }
    }

    /**
     * Saving stops at the premium screen, launched with request code 447, when any page has a
     * premium filter and the stored "Premium" preference is not 1. Otherwise it shows a progress
     * dialog and saves in a coroutine.
     */
    private fun savePhoto() {
        val activity = presenter.requireActivity() as PhotoEditorWBActivity
        val pages = presenter.viewModel.pages.value

        val pager = pages.any { it.filterType.isPremium }
        if (pager == true) {
            // The preference file is named by the app_name string resource, and a missing
            // "Premium" entry reads as 0.
            val prefs = activity.getSharedPreferences(
                activity.getString(R.string.app_name),
                Context.MODE_PRIVATE
            )
            prefs.edit()
            val isPremium = prefs.getInt("Premium", 0)

            if (isPremium != 1) {
                activity.startActivityForResult(
                    Intent(
                        activity,
                        PremiumV3Activity::class.java
                    ).putExtra("placement", "photo_editor"),
                    447
                )
                return
            }
        }
        // The page count comes from the activity's view model, not the fragment's.
        val size = activity.viewModel.value.pages.value.size
        val isMultiple = size > 1
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog can't be cancelled, so the user can't dismiss it while the pages are being
        // written.
        dialog.setCancelable(false)

        val progressBinding =
            DialogPeSavingBinding.inflate(activity.layoutInflater, null, false)
        dialog.setContentView(progressBinding.root)

        if (isMultiple) {
            progressBinding.tvProgress.visibility = View.VISIBLE
            // Progress text appears only for several pages and starts at zero, for example "0/3"
            // for three pages.
            progressBinding.tvProgress.text = "0/$size"
        }

        dialog.show()
        // The save runs in the activity's lifecycleScope, so it outlives this fragment's view but
        // is cancelled with the activity.
        activity.lifecycleScope.launch {
            // Dismissing and finishing wait until the pages are written.
            PhotoSaveCoroutine(activity, dialog, isMultiple, progressBinding, size).run()
        }
    }
}
