package com.sysafen.ezteditor.feature.slides

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.content.res.AppCompatResources

import java.util.HashMap

/**
 * Read-only thumbnail strip for the Slides filmstrip.
 *
 * It only renders images handed in on demand by the owner
 * (via [Listener.requestThumb]).
 *
 * [ThumbAdapter] adds one trailing "+" cell ([TYPE_ADD]) so the strip
 * scrolls as one horizontal row. Single-slide refreshes are debounced
 * per slide in [invalidateThumb].
 */
class FilmstripView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    interface Listener {
        /** Rasterise slide [index] into [view] and run [done] when finished. */
        fun requestThumb(index: Int, view: Bitmap, done: Runnable)
        fun onTapThumb(index: Int)
        /** Long-press a slide card: open the per-slide context menu. */
        fun onThumbMenu(index: Int)
        /** Reorder final: move slide [from] → [to]. */
        fun onMoveSlide(from: Int, to: Int)
        /** Trailing "+" cell tapped. */
        fun onAddSlide()
    }

    var listener: Listener? = null
    private var count = 0
    private var cur = 0
    private var revs = IntArray(0)
    private val thumbAdapter = ThumbAdapter()

    private val thumbPxW: Int
    private val thumbPxH: Int
    private val thumbs: FilmstripThumbLoader

    init {
        // Bitmap size is 100×58 dp in pixels. At density 2.0 that is 200×116 px, drawn with
        // FIT_CENTER inside the 100×62 dp card.
        thumbPxW = (100 * context.resources.displayMetrics.density).toInt()
        thumbPxH = (58 * context.resources.displayMetrics.density).toInt()
        // With no listener, done runs at once so the loader is not left waiting on a request.
        thumbs = FilmstripThumbLoader(
            this,
            thumbPxW,
            thumbPxH,
            { index, view, done ->
                listener?.requestThumb(index, view, done) ?: done.run()
            },
            // Content revision of a slide, 0 when out of range.
            { index -> if (index in revs.indices) revs[index] else 0 },
            // A thumbnail is ready: rebind its cell on the UI thread.
            { index ->
                post { if (index in 0 until count) thumbAdapter.notifyItemChanged(index) }
            },
        )
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = thumbAdapter
        setHasFixedSize(true)
        // Tell the loader whether the strip is currently scrolling.
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Dragging and settling both count as scrolling; only SCROLL_STATE_IDLE ends it.
                thumbs.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        })
    }

    /** Live drag reorder on the filmstrip; drags are started from [attachThumbTouch]. */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
        /** Drag is started manually on a horizontal move, never by long-press. */
        override fun isLongPressDragEnabled() = false
        // Source position of the drag, set on the first onMove only, so a multi-step drag reports
        // one move. For example, steps 1→2 then 2→3 give from=1 and to=3.
        var from = -1
        var to = -1
        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder): Boolean {
            val f = vh.bindingAdapterPosition; val tt = t.bindingAdapterPosition
            // Rejects targets outside 0 until count, so no slide can swap with the trailing add
            // cell at position count.
            if (f < 0 || f >= count || tt < 0 || tt >= count) return false
            if (from < 0) from = f
            to = tt
            // Live reorder only — the move is committed in clearView.
            thumbAdapter.notifyItemMoved(f, tt)
            return true
        }
        // Swipe directions are 0, so this is never called.
        override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {}
        override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
            super.clearView(rv, vh)
            // Commits the whole drag as a single onMoveSlide. Nothing is reported when the card is
            // dropped back where it started or when no onMove happened.
            if (from >= 0 && to >= 0 && from != to) listener?.onMoveSlide(from, to)
            from = -1; to = -1
        }
    }).also { it.attachToRecyclerView(this) }

    /** Highlight slide [cur] and scroll to it. */
    fun setCurrent(cur: Int) {
        // Passing the current index does nothing, not even a scroll.
        if (cur == this.cur) return
        val old = this.cur
        this.cur = cur
        thumbAdapter.notifyItemChanged(old)
        thumbAdapter.notifyItemChanged(cur)
        smoothScrollToPosition(cur)
    }

    /** Replace the slide list + content revisions, refresh all thumbnails. */
    fun submit(count: Int, slideRevs: IntArray) {
        // count and slideRevs may differ in length; the revision lookup returns 0 for an index
        // past the array.
        this.count = count; this.revs = slideRevs
        thumbAdapter.notifyDataSetChanged()
    }

    /** Single-slide thumbnail refresh: evict cache + debounce the rebind. */
    fun invalidateThumb(index: Int) {
        if (index !in 0 until count) return
        thumbs.evict(index)
        // Cancels the rebind still pending for this slide, so repeated calls collapse into one.
        // Calls at 0, 100 and 200 ms give a single rebind at about 450 ms.
        removeCallbacks(pendingThumb[index])
        val r = Runnable { thumbAdapter.notifyItemChanged(index) }
        pendingThumb[index] = r
        postDelayed(r, 250L)
    }

    /** Drop every cached thumbnail and rebind all cells. */
    fun refreshFontThumbnails() {
        thumbs.clear()
        // Drops pooled holders so every cell is created and bound anew.
        recycledViewPool.clear()
        thumbAdapter.notifyDataSetChanged()
    }

    // ------------------------------------------------------------- adapter

    /** Thumbnail [RecyclerView.ViewHolder]: card, image and slide number. */
    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val card: FrameLayout = v as FrameLayout
        val img: ImageView = v.findViewById(ID_IMG)
        val num: TextView = v.findViewById(ID_NUM)
    }

    /** Holder for the trailing "+" add cell — no image/number, just the plus button. */
    inner class AddHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class ThumbAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * With count 0 the strip shows only the add cell.
         */
        override fun getItemCount(): Int = count + 1   // + the trailing add cell

        override fun getItemViewType(position: Int): Int =
            if (position == count) TYPE_ADD else TYPE_THUMB

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val dp = parent.resources.displayMetrics.density
            fun dp(v: Float) = (v * dp).toInt()

            if (viewType == TYPE_ADD) {
                val btn = ImageButton(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(dp(44f), dp(62f)).apply {
                        marginStart = dp(8f); marginEnd = dp(10f); topMargin = dp(8f)
                    }
                    setImageResource(com.sysafen.ezteditor.core.ui.R.drawable.ic_plus)
                    imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(parent.context, R.color.pp_accent))
                    setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_chip)
                    contentDescription = parent.context.getString(R.string.sl_cd_add_slide)
                    setOnClickListener { listener?.onAddSlide() }
                }
                return AddHolder(btn)
            }

            val card = FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(dp(100f), dp(62f)).apply {
                    marginStart = dp(8f); topMargin = dp(8f)
                }
                // Opaque white card behind the thumbnail.
                setBackgroundColor(Color.WHITE)
            }
            card.addView(
                ImageView(parent.context).apply {
                    id = ID_IMG
                    scaleType = ImageView.ScaleType.FIT_CENTER
                },
                RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
            // Slide number badge, bottom-start.
            card.addView(
                TextView(parent.context).apply {
                    id = ID_NUM
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    setTextColor(0xFF616161.toInt())
                    setBackgroundColor(0xCCFFFFFF.toInt())
                    setPadding(dp(4f), dp(1f), dp(4f), dp(1f))
                },
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ).apply { gravity = Gravity.START or Gravity.BOTTOM },
            )
            val holder = Holder(card)
            attachThumbTouch(card, holder)
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The add cell has nothing to bind.
            if (holder !is Holder) return
            holder.num.text = (position + 1).toString()
            // The selection ring is drawn by the background drawable's selected state.
            holder.card.foreground = null
            holder.card.background = AppCompatResources.getDrawable(holder.card.context, R.drawable.bg_thumb)
            // Selection is shown only through the card's selected state.
            holder.card.isSelected = position == cur
            thumbs.bind(holder.img, position)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            // Clears the image so a reused cell does not show another slide's bitmap while its own
            // loads.
            if (holder is Holder) holder.img.setImageDrawable(null)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachThumbTouch(card: View, holder: Holder) {
        // Tap = select (UP). Long-press (480 ms) opens the slide menu; a 12 dp
        // horizontal move starts an ItemTouchHelper drag.
        var pressX = 0f
        var pressY = 0f
        var longFired = false
        var dragStarted = false
        val dragStartPx = 12f * resources.displayMetrics.density
        // Long-press: open the slide's context menu.
        val lp = Runnable {
            longFired = true
            // bindingAdapterPosition can be -1 while the adapter is updating; the range check
            // skips that case and the add cell.
            val pos = holder.bindingAdapterPosition
            if (pos in 0 until count) listener?.onThumbMenu(pos)
        }
        card.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pressX = e.x; pressY = e.y
                    longFired = false; dragStarted = false
                    // Returning true on DOWN keeps the MOVE and UP events coming to this card.
                    // The strip must not take the gesture before the drag threshold is reached.
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                    v.postDelayed(lp, 480L)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Starts a drag only when the horizontal travel passes the threshold and beats
                    // the vertical travel. At density 2 the threshold is 24 px: a move of 30 px
                    // across and 10 px down starts a drag, but 30 across and 40 down does not.
                    if (!dragStarted && !longFired
                        && kotlin.math.abs(e.x - pressX) > dragStartPx
                        && kotlin.math.abs(e.x - pressX) > kotlin.math.abs(e.y - pressY)) {
                        dragStarted = true
                        // Cancels the pending long-press so the menu cannot open during a drag.
                        v.removeCallbacks(lp)
                        // Let the strip intercept again so ItemTouchHelper receives the drag.
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                        touchHelper.startDrag(holder)
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    v.removeCallbacks(lp)
                    // An UP that ends a long-press or a drag is not also a tap.
                    if (!longFired && !dragStarted) {
                        val pos = holder.bindingAdapterPosition
                        if (pos in 0 until count) listener?.onTapThumb(pos)
                    }
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture clears the long-press and never reports a tap.
                    v.removeCallbacks(lp)
                    true
                }
                else -> false
            }
        }
    }

    /** Per-slide-index pending notify so each [invalidateThumb] debounce is cancellable. */
    private val pendingThumb = HashMap<Int, Runnable>()

    companion object {
        private const val TYPE_THUMB = 0
        private const val TYPE_ADD = 1
        // These IDs are created once and shared by every card; Holder finds its views through
        // them.
        private val ID_IMG = View.generateViewId()
        private val ID_NUM = View.generateViewId()
    }
}
