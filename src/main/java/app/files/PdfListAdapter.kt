/*
 * Backs a RecyclerView of document rows with native ad rows placed among them. There is one ad at
 * adapter position 2 and then one after every further eight documents. getItemCount,
 * getItemViewType, onBindViewHolder and refreshAdItem therefore all run the same index arithmetic,
 * and that arithmetic must stay in step across them. Ad rows draw on the shared AdCache: a cached
 * ad is shown at once; otherwise a load starts or a pending callback is registered while a spinner
 * shows. Ad rows collapse to zero height when no ad can be shown. Favourites go both to shared
 * preferences and to DocumentIndex.pdfCache.
 */
package app.files

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.browse.MultiTask
import app.databinding.ConfirmDialogBinding
import app.model.PdfList
import app.files2.AppUtils
import ads2.AdCache
import ads2.AdKey
import ads2.NativeAds
import com.synedor.documentreader.wordoffice.R
import com.pelnobex.ui2.fragment.ItemLongClickListener
import com.google.android.gms.ads.nativead.NativeAd
import com.sysafen.ezteditor.feature.sheets.SheetDialogAdFunction
import docs.scan.DocumentFileTypes
import docs.scan.DocumentIndex
import hashing.HashCombiner
import json.GsonHolder
import views.ViewFinder
import java.text.SimpleDateFormat
import kotlin.math.floor

class PdfListAdapter(
    list: ArrayList<Any?>?,
    var pdfList: ArrayList<PdfList>,
    val context: Context,
    val adScope: String,
) : RecyclerView.Adapter<ViewHolder>() {

    var itemClickListener: RowIconClickListener? = null
        private set

    init {
        GsonHolder.getGson()
    }

    /**
     * Formats each row's pdfDate as day-month-year.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")


    /**
     * Changes the stored favourites and the cached entries under DocumentIndex.lock, comparing
     * paths after AppUtils.toAbsolutePath. It then marks this adapter's rows whose absPath equals
     * path exactly. It makes no notify call, so the stars on screen change only when rows are next
     * bound.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setFavorite(path: String, isFav: Boolean) {
        synchronized(DocumentIndex.lock) {
            val originalPath = AppUtils.toAbsolutePath(path)
            val favList = AppUtils.loadFavorites(context)

            if (isFav) favList.add(originalPath) else favList.remove(originalPath)

            val json = GsonHolder.getGson().toJson(favList.toList())
            // commit = true writes synchronously, so the preference is stored before the lock is
            // released.
            context.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE)
                .edit(commit = true) { putString("pref_favorite", json) }

            DocumentIndex.pdfCache.filter {
                AppUtils.toAbsolutePath(it.absPath.orEmpty()) == originalPath
            }.forEach { it.isFav = isFav }
        }

        // Runs outside the lock and matches on the raw path, unlike the cache update above.
        pdfList.filter { it.absPath == path }.forEach { it.isFav = isFav }
    }

    fun setList(pdfList: ArrayList<PdfList>) {
        this.pdfList = pdfList
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: RowIconClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        val realCount = pdfList.size
        // Adds one ad row per started group of eight documents after the first two. For example,
        // 10 documents give 10 + floor(8 / 8.0) + 1 = 12 positions, and fewer than 2 documents
        // give no ad rows.
        return realCount + realCount.let { if (it >= 2) floor(((it - 2) / 8.0)).toInt().plus(1) else 0 }
    }

    override fun getItemViewType(position: Int): Int {
        if (pdfList.size < 2) return ITEM_DATA
        // Ads sit at positions 2, 11, 20 and so on: 2 plus multiples of 9, since each block holds
        // eight documents and one ad.
        return if (position == 2 || (position >= 11 && (position - 2) % 9 == 0)) TYPE_NATIVE_AD else ITEM_DATA
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is PdfNativeAdHolder) {
            val activity = context as? Activity
            // A finishing or destroyed activity cannot host the ad view, so the row is collapsed
            // instead.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                collapseAdHolder(holder)
                return
            }

            // Maps the ad row to its slot: position 2 → 0, 11 → 1, 20 → 2. The slot and adScope
            // together form the AdCache key.
            val firstAdIndex = if (position == 2) 0 else (position - 2) / 9
            holder.adIndex = firstAdIndex

            val cached = AdCache.getNativeAd(firstAdIndex, adScope)
            if (cached != null) {
                showNativeAd(holder, activity, cached)
                return
            }

            expandAdHolder(holder)
            holder.binding.fr.removeAllViews()
            holder.binding.progressBar.visibility = View.VISIBLE

            // onReady is invoked with the slot and either the loaded ad or null. The cache is
            // checked once more in case the ad arrived meanwhile.
            val onReady = SheetDialogAdFunction(holder, this, activity, 1)
            val soonReady = AdCache.getNativeAd(firstAdIndex, adScope)
            if (soonReady != null) { onReady(firstAdIndex, soonReady); return }
            val key = AdKey(adScope, firstAdIndex)
            // There is one callback per key, so a later bind of the same slot replaces the earlier
            // one.
            AdCache.callbacks[key] = onReady
            // If a load for this key is already in flight, the registered callback waits for it.
            // Otherwise a new load starts, unless the time stored in loadedAt is too recent; in
            // that case the callback is removed and fired with null at once.
            if (key !in AdCache.loading) {
                val lastFailed = AdCache.loadedAt[key]
                // Only retry a load after 15 seconds have passed
                if (lastFailed == null || System.currentTimeMillis() - lastFailed >= 15000L) {
                    AdCache.loading.add(key)
                    NativeAds.loadNative(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", MultiTask(AdCache.requestCode, key, firstAdIndex))
                } else {
                    AdCache.callbacks.remove(key)?.invoke(firstAdIndex, null)
                }
            }
            return

        }

        holder as RecentFileViewHolder
        // Converts the adapter position to a document index by subtracting the ad rows before it:
        // 3 → 2, 10 → 9, 12 → 12 − 2 = 10. Positions 0 to 2 pass through unchanged.
        var newpos = position
        if (newpos > 2) {
            newpos = newpos.let { pos ->
                pos - (if (pos >= 2) floor((pos - 2) / 9.0).toInt().plus(1) else 0)
            }
        }
        try {
            // Binding is skipped when the mapped index falls beyond the list.
            if (newpos < pdfList.size) {
                val pdfModel = pdfList[newpos]
                val nameTV = holder.nameView
                nameTV.text = pdfModel.pdfName
                val fav = holder.favIcon
                holder.dateView.text = pdfModel.pdfDate?.let { dateFormat.format(it) }
                holder.sizeView.text = pdfModel.pdfSize.toString()
                holder.icon.setImageResource(DocumentFileTypes.getIconResId(pdfModel.pdfExt))
                if (pdfModel.isFav) {
                    fav.setImageResource(R.drawable.ic_fill_star)
                } else {
                    fav.setImageResource(R.drawable.ic_unfill_star)
                }
                // These listeners capture newpos, which is the document index, not the adapter
                // position.
                fav.setOnClickListener(ItemActionListener(this, newpos, 0))
                holder.menuIcon.setOnClickListener(ItemActionListener(this, newpos, 1))
                holder.itemView.setOnClickListener(ItemClickListener(newpos, pdfModel, this))
                holder.itemView.setOnLongClickListener(ItemLongClickListener(this, 1))
            }
        } catch (e: Exception) { }

    }

    /**
     * Restores a collapsed ad row to wrap-content height, with a 140 dp minimum height and 6 dp
     * vertical margins.
     */
    fun expandAdHolder(holder: PdfNativeAdHolder) {
        val root = holder.binding.root.apply {
            isVisible = true
            minimumHeight = dpToPx(140)
        }
        root.layoutParams = root.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (this is ViewGroup.MarginLayoutParams) { marginStart = 0; marginEnd = 0; topMargin = dpToPx(6); bottomMargin = dpToPx(6) }
        }
    }

    fun showNativeAd(holder: PdfNativeAdHolder, activity: Activity, nativeAd: NativeAd) {
        expandAdHolder(holder)
        holder.binding.fr.removeAllViews()
        holder.binding.progressBar.visibility = View.GONE
        NativeAds.showNative(activity, nativeAd, holder.binding.fr)
        // If showNative added no child view, the row is collapsed rather than left as an empty
        // block.
        if (holder.binding.fr.childCount == 0) collapseAdHolder(holder)
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 140 dp gives 385 + 0.5 → 385 px and 6 dp gives
     * 16.5 + 0.5 → 17 px.
     */
    fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        // View type ids; they only need to differ from each other.
        private const val TYPE_NATIVE_AD = 66
        private const val ITEM_DATA = 232

        @JvmStatic
        fun collapseAdHolder(holder: PdfNativeAdHolder) {
            holder.binding.progressBar.visibility = View.GONE
            holder.binding.fr.removeAllViews()
            holder.binding.root.apply {
                minimumHeight = 0
                isVisible = false
                layoutParams = layoutParams.apply {
                    height = 0
                    if (this is ViewGroup.MarginLayoutParams) { marginStart = 0; marginEnd = 0; topMargin = 0; bottomMargin = 0 }
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == TYPE_NATIVE_AD) {
            val view = HashCombiner.inflateLayout(parent, R.layout.item_native, parent, false)
            // Ad rows need both fr_native and native_loading. missingId tracks which lookup failed
            // so the exception names the missing id.
            var missingId = R.id.fr_native
            val frNative = ViewFinder.findChildView(R.id.fr_native, view) as FrameLayout?
            if (frNative != null) {
                missingId = R.id.native_loading
                val loading = ViewFinder.findChildView(R.id.native_loading, view) as ProgressBar?
                if (loading != null) {
                    val binding = ConfirmDialogBinding(view as FrameLayout, frNative, loading, 6)
                    return PdfNativeAdHolder(binding)
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_pdf_list, parent, false)
        return RecentFileViewHolder(view)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if (holder is PdfNativeAdHolder) {
            // Clears the slot and collapses the row so a reused holder shows no stale ad before it
            // is bound again.
            holder.adIndex = -1
            collapseAdHolder(holder)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Redraws the row of document index adIndex by converting it to its adapter position: 2 → 3, 9
     * → 10, 10 → 10 + 1 + 1 = 12. Indexes outside pdfList are ignored.
     */
    fun refreshAdItem(adIndex: Int) {
        if (adIndex < 0 || adIndex >= pdfList.size) return
        var position = adIndex
        // Skip over the native ad rows placed before this item
        if (adIndex >= 2) {
            position += 1 + (adIndex - 2) / 8
        }
        notifyItemChanged(position)
    }

    /**
     * Renames the first entry of updatedList whose absPath contains oldPath. It then refreshes the
     * row at that entry's index, treating the index as a position in pdfList, and stops after the
     * first match.
     */
    fun renameItem(oldPath: String, newName: String, updatedList: ArrayList<PdfList>) {
        for ((i, mod) in updatedList.withIndex()) {
            if (mod.absPath.orEmpty().contains(oldPath)) {
                updatedList[i].pdfName = newName
                refreshAdItem(i)
                return
            }
        }
    }
}
