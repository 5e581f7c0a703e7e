/*
 * Hosts a paged crop editor: a ViewPager2 of pages whose corners can be edited, plus controls for
 * page navigation, crop mode and applying a crop to all pages. The fragment shares its state with
 * the rest of the activity through an activity-scoped view model. It binds its views by hand in
 * onCreateView and wires the click listeners and pager adapter in onViewCreated. It then launches
 * a state observer tied to the view lifecycle. The binding is non-null only between onCreateView
 * and onDestroyView, and most members dereference it with !!. They must therefore run only while
 * the view exists. setCropMode records the chosen mode in cropMode and mirrors it in the
 * visibility and icon of the controls.
 */
package app.photocrop

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.synedor.documentreader.wordoffice.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import app.clicks.ClickDispatcher
import app.browse.DialogDismissListener
import app.databinding.ImageEditBinding
import editor.PhotoEditorViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pager.PageChangeCallback
import codec.DocumentIdCodec
import cropdialog.ApplyAllDialogBinding
import photoeditor.data.PageState as EditPageItem
import scanner.ScanGeometryHelper
import croppager.CropPagerAdapter

class PhotoCropperFragment : Fragment() {
    /**
     * Assigned in onCreateView and cleared in onDestroyView; any member using binding!! outside
     * that window throws NullPointerException.
     */
    var binding: ImageEditBinding? = null
    /**
     * Created in onViewCreated; reading it earlier, as CropEffectLambda does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: CropPagerAdapter
    /**
     * Scoped to the activity's ViewModelStore, so every fragment of the same activity that asks
     * for this class gets the same instance and sees the same pages and index.
     */
    val state: PhotoEditorViewModel by ViewModelLazy(
        PhotoEditorViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras })
    /**
     * Starts as MANUAL and is overwritten by each setCropMode call.
     */
    var cropMode: CropMode = CropMode.MANUAL
    companion object {
        @JvmStatic
        fun updatePageIndicator(fragment: PhotoCropperFragment) {
            // In single-page mode the indicator card is hidden and none of the navigation buttons
            // are touched.
            if (fragment.isSinglePage) {
                fragment.binding!!.cardFirst.visibility = View.GONE
                return
            }
            val size = fragment.state.pages.value.size
            val index = fragment.state.currentIndex.value
            // With one page the indicator is dimmed and disabled. For example, size 5 at index 0
            // shows "1/5" with previous disabled at alpha 0.3 and next enabled. At index 4, next
            // is disabled instead.
            val isSingle = size <= 1
            fragment.binding!!.subtitleText.setText("${index + 1}/$size")
            fragment.binding!!.cardFirst.alpha = if (isSingle) 0.38f else 1.0f
            fragment.binding!!.cardFirst.isEnabled = !isSingle
            val prevButton = fragment.binding!!.imageSecond
            prevButton.isEnabled = !isSingle && index > 0
            prevButton.alpha = if (prevButton.isEnabled) 1.0f else 0.3f
            val nextButton = fragment.binding!!.drawView
            nextButton.isEnabled = if (!isSingle && index < size - 1) true else false
            nextButton.alpha = if (nextButton.isEnabled) 1.0f else 0.3f
        }
    }
    /**
     * True only when arguments exist and hold true under "arg_single_page"; missing arguments or a
     * missing key give false.
     */
    val isSinglePage: Boolean
        get() {
            val arguments = this.arguments
            return arguments != null && arguments.getBoolean("arg_single_page", false)
        }
    fun setCropMode(cropMode: CropMode, value: Boolean) {
        this.cropMode = cropMode
        // cardThird needs three conditions at once: not single-page, value true and more than one
        // page. Any one failing hides it, whatever the mode.
        binding!!.cardThird.visibility =
            if (!isSinglePage && value && state.pages.value.size > 1) View.VISIBLE else View.GONE
        when (cropMode) {
            // MANUAL and AI show the same views and differ only in the icon on cardThird; NO_CROP
            // swaps imageFirst for cardSecond.
            CropMode.MANUAL -> {
                binding!!.imageFirst.visibility = View.VISIBLE
                binding!!.cardSecond.visibility = View.GONE
                (binding!!.cardThird as MaterialButton).setIconResource(R.drawable.ic_pe_crop)
            }

            CropMode.NO_CROP -> {
                binding!!.imageFirst.visibility = View.GONE
                binding!!.cardSecond.visibility = View.VISIBLE
                (binding!!.cardThird as MaterialButton).setIconResource(R.drawable.ic_pe_no_crop)
            }

            CropMode.AI -> {
                binding!!.imageFirst.visibility = View.VISIBLE
                binding!!.cardSecond.visibility = View.GONE
                (binding!!.cardThird as MaterialButton).setIconResource(R.drawable.ic_pe_ai_crop)
            }
        }
    }
    /**
     * The given action is passed only to the apply button's ClickDispatcher, together with the
     * dialog. The cancel button gets a dismiss listener instead. Nothing runs until the user taps
     * one of them.
     */
    fun showApplyAllDialog(titleRes: Int, messageRes: Int, action: () -> Unit) {
        val context = requireContext()
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogBinding = ApplyAllDialogBinding.inflate(layoutInflater)
        dialogBinding.thumbnail.setImageResource(R.drawable.ic_pe_thumb_crop_apply_all)
        dialogBinding.titleText.setText(titleRes)
        dialogBinding.messageText.setText(messageRes)
        dialog.setContentView(dialogBinding.rootView)
        dialogBinding.cancelButton.setOnClickListener(
            DialogDismissListener(
                dialog,
                9
            )
        )
        dialogBinding.applyButton.setOnClickListener(
            ClickDispatcher(
                27,
                action,
                dialog
            )
        )
        dialog.show()
    }
    // Maps the corners shown in the view back to the page's original image size and stores them.
    fun applyCornersToPage() {
        // The pager's first child is expected to be its internal RecyclerView; if the cast fails,
        // the method returns without changing anything.
        val view = (binding!!.seekBar as ViewPager2).getChildAt(0) as? RecyclerView ?: return
        // Uses position 0 in single-page mode, matching how CropEffectLambda refreshes the
        // adapter.
        val perspectiveView = pagerAdapter.findPerspectiveView(
            view,
            if (isSinglePage) 0 else state.currentIndex.value
        ) ?: return
        // Each missing piece ends the method quietly: no corners drawn, no page at the current
        // index, or no image loaded.
        val cornersArray = perspectiveView.cornersArray ?: return
        val page = state.pages.value.getOrNull(state.currentIndex.value) ?: return
        val drawable = perspectiveView.drawable ?: return
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        // Scaling needs all four sizes to be positive; if any is zero, the stored corners are left
        // as they were.
        if (intrinsicWidth > 0 && intrinsicHeight > 0 && page.originalWidth > 0) {
            var originalHeight = page.originalHeight
            if (originalHeight > 0) {
                // The corners are drawn in the drawable's intrinsic pixel space and are converted
                // here to the page's original width and height before being stored.
                val scaledCorners = ScanGeometryHelper.scaleCorners(
                    cornersArray, intrinsicWidth, intrinsicHeight,
                    page.originalWidth, originalHeight
                )
                val stateVM = this.state
                // The write goes through the mutable flows currentIndexState and pagesState, while
                // the reads above use currentIndex and pages.
                val currentIndex = stateVM.currentIndexState.value
                val pages: MutableStateFlow<List<EditPageItem>> = stateVM.pagesState
                // A fresh list holding a copied item is assigned instead of mutating the current
                // one. A StateFlow skips values equal to its current value, so the observers only
                // see the change through a new list.
                val mutableList = pages.value.toMutableList()
                // An index outside the list drops the computed corners without writing anything.
                if (currentIndex in mutableList.indices) {
                    val editPageItem: EditPageItem = mutableList[currentIndex]
                    val copy = editPageItem.copy()
                    copy.corners = scaledCorners
                    mutableList[currentIndex] = copy
                    pages.value = mutableList
                }
            }
        }
    }
    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View {
        // The root is not attached to viewGroup here; the fragment machinery attaches the returned
        // view.
        val view = layoutInflater.inflate(R.layout.fragment_photo_cropper, viewGroup, false)
        // Tracks the id being looked up so a missing view is reported by its own name.
        var i = R.id.app_bar
        // Each lookup is nested inside the previous one's success, so the first missing id skips
        // straight to the throw below. i still names that missing view there.
        val appBarLayout = DocumentIdCodec.findChildViewById(
            i,
            view
        ) as AppBarLayout?
        if (appBarLayout != null) {
            i = R.id.bottom_bar_container
            val bottomBarContainer =
                DocumentIdCodec.findChildViewById(R.id.bottom_bar_container, view) as LinearLayout?
            if (bottomBarContainer != null) {
                i = R.id.bottom_controls
                val bottomControls =
                    DocumentIdCodec.findChildViewById(R.id.bottom_controls, view) as LinearLayout?
                if (bottomControls != null) {
                    i = R.id.btn_ai_crop
                    val linearLayout =
                        DocumentIdCodec.findChildViewById(R.id.btn_ai_crop, view) as LinearLayout?
                    if (linearLayout != null) {
                        i = R.id.btn_apply_to_all
                        val materialButton =
                            DocumentIdCodec.findChildViewById(R.id.btn_apply_to_all, view) as MaterialButton?
                        if (materialButton != null) {
                            i = R.id.btn_delete_page
                            val materialButton2 =
                                DocumentIdCodec.findChildViewById(R.id.btn_delete_page, view) as MaterialButton?
                            if (materialButton2 != null) {
                                i = R.id.btn_flip
                                val linearLayout2 =
                                    DocumentIdCodec.findChildViewById(R.id.btn_flip, view) as LinearLayout?
                                if (linearLayout2 != null) {
                                    i = R.id.btn_next
                                    val materialButton3 =
                                        DocumentIdCodec.findChildViewById(R.id.btn_next, view) as MaterialButton?
                                    if (materialButton3 != null) {
                                        i = R.id.btn_next_page
                                        val appCompatImageButton3 =
                                            DocumentIdCodec.findChildViewById(R.id.btn_next_page, view) as AppCompatImageButton?
                                        if (appCompatImageButton3 != null) {
                                            i = R.id.btn_no_crop
                                            val linearLayout3 =
                                                DocumentIdCodec.findChildViewById(R.id.btn_no_crop, view) as LinearLayout?
                                            if (linearLayout3 != null) {
                                                i = R.id.btn_prev_page
                                                val appCompatImageButton4 =
                                                    DocumentIdCodec.findChildViewById(R.id.btn_prev_page, view) as AppCompatImageButton?
                                                if (appCompatImageButton4 != null) {
                                                    i = R.id.btn_rotate
                                                    val linearLayout4 =
                                                        DocumentIdCodec.findChildViewById(R.id.btn_rotate, view) as LinearLayout?
                                                    if (linearLayout4 != null) {
                                                        i = R.id.page_indicator_container
                                                        val frameLayout =
                                                            DocumentIdCodec.findChildViewById(R.id.page_indicator_container, view) as FrameLayout?
                                                        if (frameLayout != null) {
                                                            i = R.id.preview_container
                                                            val previewContainer =
                                                                DocumentIdCodec.findChildViewById(R.id.preview_container, view) as LinearLayout?
                                                            if (previewContainer != null) {
                                                                i = R.id.toolbar
                                                                val materialToolbar =
                                                                    DocumentIdCodec.findChildViewById(R.id.toolbar, view) as MaterialToolbar?
                                                                if (materialToolbar != null) {
                                                                    i = R.id.tv_page_indicator
                                                                    val materialTextView =
                                                                        DocumentIdCodec.findChildViewById(R.id.tv_page_indicator, view) as MaterialTextView?
                                                                    if (materialTextView != null) {
                                                                        i = R.id.view_pager
                                                                        val viewPager2 =
                                                                            DocumentIdCodec.findChildViewById(R.id.view_pager, view) as ViewPager2?
                                                                        if (viewPager2 != null) {
                                                                            // The root is cast to ConstraintLayout, so the
                                                                            // layout's root must be one; a different root type
                                                                            // throws ClassCastException.
                                                                            val constraintLayout =
                                                                                view as ConstraintLayout
                                                                            // The binding is built only after every lookup above
                                                                            // succeeded, so none of its views is null at this
                                                                            // point.
                                                                            this.binding =
                                                                                ImageEditBinding(
                                                                                    constraintLayout,
                                                                                    bottomControls,
                                                                                    linearLayout,
                                                                                    materialButton,
                                                                                    materialButton2,
                                                                                    linearLayout2,
                                                                                    materialButton3,
                                                                                    appCompatImageButton3,
                                                                                    linearLayout3,
                                                                                    appCompatImageButton4,
                                                                                    linearLayout4,
                                                                                    frameLayout,
                                                                                    materialToolbar,
                                                                                    materialTextView,
                                                                                    viewPager2
                                                                                )
                                                                            return constraintLayout
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the id held in i into
        // its resource name for the message.
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(i)))
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed views; anything that still calls binding!!
        // after this point throws.
        this.binding = null
    }
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        (binding!!.titleText as MaterialToolbar).setNavigationOnClickListener(EditorClickListener(this, 4))
        binding!!.cardFourth!!.setOnClickListener(EditorClickListener(this, 5))
        // The adapter only exists from here on, so pagerAdapter and applyCornersToPage must not be
        // used before onViewCreated.
        pagerAdapter = CropPagerAdapter()
        (binding!!.seekBar as ViewPager2).setAdapter(pagerAdapter)
        (binding!!.seekBar as ViewPager2).setOffscreenPageLimit(1)
        ((binding!!.seekBar as ViewPager2).getChildAt(0) as? RecyclerView)?.itemAnimator = null
        (binding!!.seekBar as ViewPager2).registerOnPageChangeCallback(PageChangeCallback(this, 1))
        binding!!.imageSecond.setOnClickListener(EditorClickListener(this, 0))
        binding!!.drawView.setOnClickListener(EditorClickListener(this, 3))
        binding!!.imageThird.setOnClickListener(EditorClickListener(this, 6))
        binding!!.cardFifth!!.setOnClickListener(EditorClickListener(this, 7))
        binding!!.imageFirst!!.setOnClickListener(EditorClickListener(this, 8))
        binding!!.cardSecond.setOnClickListener(EditorClickListener(this, 9))
        binding!!.cardThird.setOnClickListener(EditorClickListener(this, 1))
        // Single-page mode relabels the finish button as done and hides cardFourth; its click
        // listener is still set above.
        if (this.isSinglePage) {
            (binding!!.cardSixth as MaterialButton).setText(R.string.pe_done)
            binding!!.cardFourth.visibility = View.GONE
        }
        // This listener is set after the single-page relabel, so the same case index handles the
        // button in both modes.
        binding!!.cardSixth.setOnClickListener(EditorClickListener(this, 2))
        val observerCoroutine =
            StateObserverCoroutine(this@PhotoCropperFragment, 4)
        // Launched in the view lifecycle's scope, so the observer is cancelled when the view is
        // destroyed rather than when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch(block = observerCoroutine)
    }
}
