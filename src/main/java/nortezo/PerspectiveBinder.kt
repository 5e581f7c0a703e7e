/*
 * Binds one page of the crop pager: it clears the image, shows the delete button and loads the
 * page URI as a bitmap through Glide into a BitmapTarget for this holder and page. Unless the
 * adapter's showOriginal is set, the request crops to the page's corners and then applies its
 * filter, in that order.
 */
package nortezo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.databinding.ConfirmDialogBinding
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import app.ui.image.BitmapTarget
import photoeditor.data.FilterType
import photoeditor.data.PageState
import app.image.transform.CropTransformation
import app.image.transform.FilterTransformation
import android.widget.ImageView
import croppager.CropPagerAdapter

class PerspectiveBinder(
    val adapter: CropPagerAdapter,
    val binding: ConfirmDialogBinding,
) : RecyclerView.ViewHolder(binding.rootView) {

    fun bind(page: PageState) {
        (binding.btnCancel as ImageView).setImageDrawable(null)
        binding.btnDelete.visibility = View.VISIBLE

        var request = Glide.with(binding.btnCancel.context)
            .asBitmap()
            .load(page.uri)

        val transforms = mutableListOf<BitmapTransformation>()

        if (!adapter.showOriginal && page.corners != null) {
            transforms.add(CropTransformation(page.corners!!, page.originalWidth, page.originalHeight))
        }

        if (!adapter.showOriginal && page.filterType != FilterType.NONE) {
            transforms.add(FilterTransformation(page.filterType, binding.btnCancel.context))
        }

        // Transformed results are cached on disk in all forms; an untransformed load keeps Glide's
        // default cache strategy.
        if (transforms.isNotEmpty()) {
            request = request.transform(*transforms.toTypedArray())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        request.into(BitmapTarget(this, page))
    }

}
