/*
 * Takes a decoded bitmap from a Glide load and places it in one of two views, depending on which
 * constructor built the target. In the first role, each ready bitmap becomes a new TouchImageView
 * tile, sized from the DocumentSaver's container dimensions. In the second role, the bitmap is
 * shown in the binder's PerspectiveImageView, the PageState's rotation, flip and colour values are
 * reapplied, and rescaled crop corners go to a posted TaskRunner. request and target are Any? and
 * are cast back in each callback, so the casts hold only for the pairing each constructor sets.
 */
package app.ui.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import app.databinding.ConfirmDialogBinding
import app.task2.TaskRunner
import b9.ImageTouchListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.ixronia.doc.scanner.view.PerspectiveImageView
import photoeditor.data.PageState
import scanner.ScanGeometryHelper
import nortezo.PerspectiveBinder

/**
 * Bitmap target used in two roles: [classId] 0 adds the bitmap as a new tile to a flexbox
 * container, otherwise it fills a perspective preview with the page's saved adjustments.
 */
class BitmapTarget : CustomTarget<Bitmap> {
    /**
     * Fixed by the constructor used, and both callbacks branch on it.
     */
    @JvmField val classId: Int
    @JvmField val request: Any?
    @JvmField val target: Any?

    constructor(request: DocumentSaver?, target: FlexboxLayout?) : super() {
        this.classId = 0
        this.request = request
        this.target = target
    }

    constructor(target: PerspectiveBinder?, request: PageState?) : super() {
        this.classId = 1
        this.target = target
        this.request = request
    }

    private fun clearPlaceholder(value: Drawable?) {
    }

    /**
     * Glide calls this when the load is cleared and the bitmap may be reused. The preview role
     * drops its reference by clearing the drawable, while a tile already added to the flexbox
     * keeps its bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        when (this.classId) {
            0 -> {
                return
            }
            else -> {
                ((target as PerspectiveBinder).binding.btnCancel as PerspectiveImageView).setImageDrawable(null)
                return
            }
        }
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        when (this.classId) {
            0 -> {
                val bitmap = resource
                val saver = this.request as DocumentSaver
                val touchImageView = TouchImageView(saver.context)
                touchImageView.setOnTouchListener(ImageTouchListener())
                // The available space is the container size minus 300, divided by the saver's
                // scale on that axis. For example, a width of 1380 with scaleX 2 passes 540 as the
                // width bound.
                val fitSize = DocumentSaver.computeFitSize(
                    bitmap.width,
                    bitmap.height,
                    (saver.containerWidth - 300) / saver.scaleX,
                    (saver.containerHeight - 300) / saver.scaleY
                )
                // toInt truncates any fractional fit size, and the 15-pixel margins on every side
                // add to the space each tile takes in the flexbox.
                val layoutParams: ViewGroup.MarginLayoutParams =
                    FlexboxLayout.LayoutParams(fitSize.width.toInt(), fitSize.height.toInt())
                layoutParams.setMargins(15, 15, 15, 15)
                touchImageView.setLayoutParams(layoutParams)
                touchImageView.setBackgroundColor(-65536)
                touchImageView.setImageBitmap(bitmap)
                touchImageView.setScaleType(ImageView.ScaleType.FIT_XY)
                val imageView = touchImageView
                (this.target as FlexboxLayout).addView(imageView)
                return
            }
            else -> {
                val bitmap = resource
                val it = target as PerspectiveBinder
                val binding: ConfirmDialogBinding = it.binding
                var pdfLoader: ProgressBar = binding.btnDelete as ProgressBar
                pdfLoader.visibility = View.GONE
                (binding.btnCancel as PerspectiveImageView).setImageBitmap(bitmap)
                val state = this.request as PageState
                val imageView = binding.btnCancel as PerspectiveImageView
                imageView.setRotationAngle(state.rotation)
                imageView.setFlipX(state.flipX)
                // Vertical flip is always reset to false; only the horizontal flip comes from the
                // page state.
                imageView.setFlipY(false)
                imageView.setBrightness(state.brightness)
                imageView.setContrast(state.contrast)
                imageView.setSaturation(state.saturation)
                imageView.setWarmth(state.warmth)
                val corners = state.corners
                // Posting the TaskRunner to the image view defers it to a later turn of the UI
                // thread, after the bitmap and adjustments above are already set.
                val srcWidth = bitmap.getWidth()
                val srcHeight = bitmap.getHeight()
                // Corners are rescaled from the state's original width and height to the loaded
                // bitmap's width and height. When there are no saved corners, the call is skipped
                // and null goes on to the TaskRunner.
                val scaleCorners = if (corners == null) null else ScanGeometryHelper.scaleCorners(
                    corners,
                    state.originalWidth,
                    state.originalHeight,
                    srcWidth,
                    srcHeight
                )
                (binding.btnCancel as PerspectiveImageView).post(TaskRunner(21, scaleCorners, it))
                return
            }
        }
    }
}
