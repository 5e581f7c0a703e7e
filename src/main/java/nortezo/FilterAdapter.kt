/*
 * Shows one row per filter type as a horizontal picker of preview thumbnails for the page being
 * edited. Binding draws the label, a crown for premium filters and a ring whose colour and width
 * mark the selected row; a tap moves the selection and passes the filter to the host. Thumbnails
 * share one down-scaled copy of the source page: the unfiltered row loads the source URI through
 * Glide, and other rows render their filter on a background coroutine into previewCache, so later
 * binds show it at once. No thumbnail can appear until originalUri is set.
 */
package nortezo

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.synedor.documentreader.wordoffice.R
import com.google.android.material.card.MaterialCardView
import databinding.ItemPeFilterBinding
import editor.FilterHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import photoeditor.data.FilterType

class FilterAdapter(
    val host: FilterHost
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    /**
     * Row order follows the enum's declaration order; selectedIndex is a position in this list,
     * and the first entry starts selected.
     */
    val filters = FilterType.entries.toList()
    var selectedIndex: Int = 0

    /**
     * Rendered thumbnails by filter; written on the main thread once a render finishes and read on
     * bind, so each filter is rendered at most once while the entry stays.
     */
    val previewCache = mutableMapOf<FilterType, android.graphics.Bitmap>()

    var originalUri: Uri? = null

    /**
     * The source page decoded once at thumbnail size (at most 400 px wide), shared by every
     * filter's preview; dropped with the cache when the page changes.
     */
    @Volatile
    var preview: Bitmap? = null

    override fun getItemCount() = filters.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filters[position]
        val isSelected = position == selectedIndex

        // ── Label & crown ──────────────────────────────────────────────
        holder.tvFilterName.text = filter.label
        holder.ivCrown.visibility = if (filter.isPremium) View.VISIBLE else View.GONE

        // ── Border ring ────────────────────────────────────────────────
        val ctx = holder.itemView.context
        holder.cardFilter.strokeColor = ctx.getColor(
            if (isSelected) R.color.pe_accent else R.color.pe_filter_border
        )
        // Converts 2 or 1 density-independent pixels to pixels with the system density,
        // truncating: at density 2.75 the selected ring is 5 px and the others 2 px.
        holder.cardFilter.strokeWidth = if (isSelected) {
            (2 * Resources.getSystem().displayMetrics.density).toInt()
        } else {
            (1 * Resources.getSystem().displayMetrics.density).toInt()
        }

        // ── Click ──────────────────────────────────────────────────────
        // A tap moves the ring to this row and hands the filter to the host, which applies it to
        // the current page (premium filters are checked when the pages are saved).
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, since rows can move
            // after binding; NO_POSITION means the holder no longer maps to an item.
            val picked = holder.bindingAdapterPosition
            if (picked == RecyclerView.NO_POSITION) return@setOnClickListener
            val oldIndex = selectedIndex
            selectedIndex = picked
            // Both rows are redrawn so the ring leaves one and appears on the other; tapping the
            // selected row redraws it twice and passes the same filter to the host again.
            notifyItemChanged(oldIndex)
            notifyItemChanged(picked)
            host.onFilterSelected(filters[picked])
        }

        // ── Thumbnail ──────────────────────────────────────────────────
        holder.job?.cancel()
        if (filter == FilterType.NONE) {
            // The unfiltered entry previews the source image itself, once it is known
            val uri = originalUri
            if (uri != null) {
                Glide.with(holder.ivFilterPreview.context).asBitmap()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().override(200).into(holder.ivFilterPreview)
            }
        } else {
            // Show from cache immediately, or generate in background
            val cached = previewCache[filter]
            if (cached != null) {
                holder.ivFilterPreview.setImageBitmap(cached)
            } else {
                // Clears the recycled image so the previous thumbnail does not show while this one
                // renders.
                holder.ivFilterPreview.setImageDrawable(null)
                holder.job = CoroutineScope(Dispatchers.IO).launch {
                    // The shared preview is decoded only when no earlier render has set it;
                    // without an originalUri the coroutine ends and the row stays blank.
                    val inputBitmap = preview ?: (try {
                        holder.ivFilterPreview.context.contentResolver
                            .openInputStream(originalUri ?: return@launch)
                            .use { BitmapFactory.decodeStream(it) }
                            ?.let {
                                // Wide images are scaled to 400 px wide keeping the aspect ratio,
                                // e.g. 1600×1200 becomes 400×300; images 400 px wide or less keep
                                // their size.
                                Bitmap.createScaledBitmap(
                                    it,
                                    if (it.width > 400) 400 else it.width,
                                    if (it.width > 400) it.height * 400 / it.width.coerceAtLeast(1) else it.height,
                                    true
                                )
                            }
                    } catch (e: Exception) {
                        // An exception while opening or decoding yields a blank 200×200 bitmap,
                        // which is then kept as the shared preview just like a real decode.
                        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
                    })?.also { preview = it }

                    val strength = if (filter.isPremium) null else 1f
                    val clone = FilterType.render(inputBitmap, filter, strength)
                    // The cache and the view are touched only on the main thread, after the render
                    // has run on the IO dispatcher.
                    kotlinx.coroutines.withContext(Dispatchers.Main) {
                        previewCache[filter] = clone
                        holder.ivFilterPreview.setImageBitmap(clone)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPeFilterBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: ItemPeFilterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val cardFilter: MaterialCardView = binding.cardFilter
        val ivFilterPreview: AppCompatImageView = binding.ivFilterPreview
        val ivCrown: AppCompatImageView = binding.ivCrown
        val tvFilterName: AppCompatTextView = binding.tvFilterName
        /**
         * The render last launched for this row, cancelled when the row is bound again.
         */
        var job: Job? = null
    }


}
