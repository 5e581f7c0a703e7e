package croppager

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ConfirmDialogBinding
import com.ixronia.doc.scanner.view.PerspectiveImageView
import nortezo.FilterDiffCallback
import nortezo.PerspectiveBinder
import photoeditor.data.PageState
import scanner.ScanGeometryHelper

/**
 * The pages of the photo editor's ViewPager2: one [PerspectiveImageView] per page, with a progress
 * bar over it while the page loads. The crop screen (PhotoCropperFragment) and the filter screen
 * (PhotoFilterFragment) each hold one and feed it the view model's page list with submitList.
 *
 * Partial rebinds go by payload, so the shown image is not reloaded for small changes:
 * - "payload_corners" puts [pageCorners] on the page's view,
 * - "payload_loading" shows or hides the progress bar by [showLoading],
 * - "payload_crop_mode" (and any full bind) reloads the page, original or edited by [showOriginal].
 */
class CropPagerAdapter : ListAdapter<PageState, PerspectiveBinder>(FilterDiffCallback()) {

    /**
     * Set by the crop screen at its first page list: from then on the pages show the whole
     * original image with the crop quad to drag, instead of the cropped result.
     */
    var showCropControls: Boolean = false

    /** While true the current page keeps its progress bar shown (e.g. while AI corners run). */
    var showLoading: Boolean = false

    /**
     * The current page's corners in the page's original pixels, handed to its view on a
     * "payload_corners" rebind; null removes the crop quad.
     */
    var pageCorners: IntArray? = null

    /**
     * True while crop controls are shown: a page must then be drawn uncropped and unfiltered,
     * since the quad is dragged over the original image.
     */
    val showOriginal: Boolean
        get() = showCropControls

    /** The pager's inner RecyclerView while this adapter is attached to it. */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Builds one page: a full-size [PerspectiveImageView] (the binding's btnCancel) under a
     * centred progress bar (btnDelete), as PerspectiveBinder and BitmapTarget read them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PerspectiveBinder {
        val context = parent.context
        // ViewPager2 requires its pages to fill it.
        val root = FrameLayout(context)
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val image = PerspectiveImageView(context)
        root.addView(
            image,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val progress = ProgressBar(context)
        root.addView(
            progress,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        // Variant 6 is the binding's FrameLayout-rooted form.
        return PerspectiveBinder(this, ConfirmDialogBinding(root, image, progress, 6))
    }

    override fun onBindViewHolder(holder: PerspectiveBinder, position: Int) {
        // bind shows the progress bar until the image arrives.
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: PerspectiveBinder, position: Int, payloads: MutableList<Any>) {
        // Without payloads, or with one this adapter does not know, the page is bound in full.
        if (payloads.isEmpty() || payloads.any { it != "payload_corners" && it != "payload_loading" }) {
            onBindViewHolder(holder, position)
            return
        }
        val image = holder.binding.btnCancel as PerspectiveImageView
        if ("payload_corners" in payloads) {
            val page = getItem(position)
            val drawable = image.drawable
            val corners = pageCorners
            // The view keeps corners in the pixels of its drawable, so the page's corners are
            // rescaled from the original size; with no image yet, the next full bind sets them.
            if (drawable != null) {
                image.cornersArray = if (corners == null) null else ScanGeometryHelper.scaleCorners(
                    corners, page.originalWidth, page.originalHeight,
                    drawable.intrinsicWidth, drawable.intrinsicHeight
                )
            }
        }
        if ("payload_loading" in payloads) {
            // Once loading ends the bar stays only if the image itself has not arrived yet.
            holder.binding.btnDelete.visibility =
                if (showLoading || image.drawable == null) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sets [showLoading] and rebinds only the page at [position] for it, e.g. while the AI corners
     * of the current page are found.
     */
    fun setLoading(loading: Boolean, position: Int) {
        showLoading = loading
        if (position in 0 until itemCount) {
            notifyItemChanged(position, "payload_loading")
        }
    }

    /**
     * Turns the page at [position] a quarter to the left, on screen and in the shown page, e.g. a
     * page at 0 degrees goes to 270.
     */
    fun rotate(position: Int) {
        val image = findPerspectiveView(recyclerView ?: return, position) ?: return
        image.rotationAngle -= 90f
        currentList.getOrNull(position)?.rotation = ((image.rotationAngle.toInt() % 360) + 360) % 360
    }

    /** Mirrors the page at [position] left to right, or back, on screen and in the shown page. */
    fun flipH(position: Int) {
        val image = findPerspectiveView(recyclerView ?: return, position) ?: return
        image.setFlipX(!image.transform.flipX)
        currentList.getOrNull(position)?.flipX = image.transform.flipX
    }

    /**
     * The image view of the page bound at [position] in the pager's inner [recyclerView], or null
     * when that page is not bound (ViewPager2 keeps only the current page and its offscreen
     * neighbours).
     */
    fun findPerspectiveView(recyclerView: RecyclerView, position: Int): PerspectiveImageView? {
        val holder = recyclerView.findViewHolderForAdapterPosition(position) as? PerspectiveBinder
        return holder?.binding?.btnCancel as? PerspectiveImageView
    }
}
