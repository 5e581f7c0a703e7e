package com.sysafen.ezteditor.feature.slides

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sysafen.ezteditor.core.common.LatestRequestGate
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * In-app presentation: the current slide rendered full-screen on a black canvas, swipe (or tap an
 * edge) to navigate, tap the centre to reveal controls. Each slide is rasterised through the
 * injected [renderSlide] hook into a small bitmap cache (current ±1 pre-rendered) and drawn by a
 * custom View. A swipe left along with tap-right goes to the NEXT slide.
 */
@SuppressLint("ViewConstructor")
internal class PresentationView(context: Context) : FrameLayout(context) {

    /**
     * Fired when the user steps to a different slide (swipe / tap), passing the new 0-based index.
     */
    var onSlideChanged: ((Int) -> Unit)? = null

    /**
     * Renders slide `index` at `scale` into the target bitmap, then invokes the callback once the
     * target is ready.
     */
    var renderSlide: ((Int, Float, Bitmap, () -> Unit) -> Unit)? = null

    /** Called when the user taps the EXIT button of the control bar. */
    var onExit: (() -> Unit)? = null

    private val cache = HashMap<Int, Bitmap>()
    private var slideW = 1280f
    private var slideH = 720f
    private var count = 0
    private var cur = 0
    private var renderEpoch = 0L
    // Tracks in-flight slide renders; completions are checked against [renderEpoch].
    private val requests = LatestRequestGate<Int>(MAX_PENDING)

    private val slideView: SlideSurface
    private val bar: LinearLayout
    private val pillText: TextView
    private val hideBar = Runnable { bar.visibility = View.GONE }
    private val detector: GestureDetector

    init {
        setBackgroundColor(Color.BLACK)
        keepScreenOn = true

        slideView = SlideSurface(context)
        addView(slideView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Bottom control bar (pill / EXIT) — shown briefly on swipe, or toggled on tap centre.
        bar =
                LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_toast)
                    setPadding(dp(16f), dp(9f), dp(10f), dp(9f))
                }
        pillText =
                TextView(context).apply {
                    setTextColor(Color.WHITE)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                }
        bar.addView(pillText)
        bar.addView(
                TextView(context).apply {
                    text = context.getString(R.string.sl_show_exit)
                    setTextColor(0xFFFFB4A0.toInt())
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f)
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(dp(18f), dp(6f), dp(10f), dp(6f))
                    setOnClickListener { onExit?.invoke() }
                }
        )
        val bp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        bp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        bp.bottomMargin = dp(28f)
        bar.visibility = View.GONE
        addView(bar, bp)

        detector =
                GestureDetector(
                        context,
                        object : GestureDetector.SimpleOnGestureListener() {
                            // GestureDetector only reports taps and flings for a gesture whose
                            // onDown returned true.
                            override fun onDown(e: MotionEvent) = true

                            override fun onSingleTapUp(e: MotionEvent): Boolean {
                                val w = width.toFloat()
                                when {
                                    // Outer 30% on each side navigates. On a 1000 px wide view, x
                                    // < 300 goes back, x > 700 goes forward, and anything between
                                    // toggles the bar.
                                    e.x < w * 0.3f -> step(-1) // left edge → prev
                                    e.x > w * 0.7f -> step(+1) // right edge → next
                                    else -> toggleBar() // centre → reveal controls
                                }
                                return true
                            }

                            override fun onFling(
                                    e1: MotionEvent?,
                                    e2: MotionEvent,
                                    vx: Float,
                                    vy: Float
                            ): Boolean {
                                // Swipe left (vx<0) shows the next slide; swipe right shows the previous.
                                if (abs(vx) > abs(vy) && abs(vx) > 500f) {
                                    step(if (vx < 0) 1 else -1)
                                    return true
                                }
                                return false
                            }
                        }
                )
    }

    /**
     * Open presentation mode on slide [index] of [count], with the deck's logical slide size [slideW]×[slideH].
     */
    fun setup(count: Int, slideW: Float, slideH: Float, index: Int) {
        this.count = count
        // Sizes of 1 or less are ignored and the previous size is kept, which starts at 1280×720.
        if (slideW > 1f) this.slideW = slideW
        if (slideH > 1f) this.slideH = slideH
        // With count = 0 the range is 0..0, so cur becomes 0 instead of coerceIn throwing on an
        // empty range.
        cur = index.coerceIn(0, max(0, count - 1))
        clearCache()
        updateBar()
        showBarBriefly()
        requestAround()
    }

    // ── Render + cache ──
    fun current(): Int = cur

    fun refresh() {
        // force makes every neighbour render again, even if it is already cached.
        renderEpoch++
        requests.invalidate()
        requestAround(force = true)
    }

    /**
     * Fit the slide inside the viewport. A 1280×720 slide in a 1080×1920 viewport gives
     * min(0.84375, 2.667) = 0.84375, so the bitmap is 1080×608.
     */
    private fun fitScale() =
            if (width > 0 && height > 0) min(width / slideW, height / slideH) else 0f

    private fun requestAround(force: Boolean = false) {
        // The current slide is requested first so it gets a slot in the gate before its
        // neighbours.
        ensure(cur, force);
        ensure(cur + 1, force);
        ensure(cur - 1, force)
    }

    private fun ensure(i: Int, force: Boolean = false) {
        if (i !in 0 until count || !force && cache.containsKey(i)) return
        val s = fitScale()
        if (s <= 0f) return // wait for onSizeChanged to know the viewport
        val render = renderSlide ?: return
        // A null token means the gate declined this request, so no bitmap is allocated and nothing
        // is rendered for this index now.
        val token = requests.begin(i, renderEpoch) ?: return
        var bitmap: Bitmap? = null
        try {
            bitmap =
                Bitmap.createBitmap(
                    max(1, (slideW * s).roundToInt()),
                    max(1, (slideH * s).roundToInt()),
                    Bitmap.Config.ARGB_8888,
                )
            val target = bitmap
            render(i, s, target) {
                // refresh() and clearCache() bump renderEpoch, so a render started before either
                // of them is checked against the newer epoch, not the one it began with.
                when (requests.complete(token, renderEpoch)) {
                    LatestRequestGate.Completion.ACCEPT -> {
                        val scale = fitScale()
                        // Keep the result only if it still matches the current viewport size.
                        if (isAttachedToWindow && scale > 0f &&
                            target.width == max(1, (slideW * scale).roundToInt()) &&
                            target.height == max(1, (slideH * scale).roundToInt())
                        ) {
                            // A forced re-render can replace a bitmap already cached for this
                            // index. The displaced bitmap is recycled here.
                            cache.put(i, target)?.recycle()
                            trim()
                            if (i == cur) slideView.invalidate()
                        } else {
                            target.recycle()
                        }
                    }
                    LatestRequestGate.Completion.DISCARD -> target.recycle()
                    LatestRequestGate.Completion.DUPLICATE -> {}
                }
            }
        } catch (e: Throwable) {
            requests.cancel(token)
            bitmap?.recycle()
            throw e
        }
    }

    private fun trim() {
        // Keeps only cur-1, cur and cur+1. With cur = 5, bitmaps for slides 4, 5 and 6 survive and
        // every other one is recycled.
        val it = cache.entries.iterator()
        while (it.hasNext()) {
            val e = it.next()
            if (abs(e.key - cur) > 1) {
                e.value.recycle()
                it.remove()
            }
        }
    }

    private fun clearCache() {
        // Bumping the epoch and invalidating the gate means renders still in flight are not put
        // back into the emptied cache.
        renderEpoch++
        requests.invalidate()
        for (b in cache.values) b.recycle()
        cache.clear()
        slideView.invalidate()
    }

    // ── Gestures + nav UI ──
    private fun step(delta: Int) {
        // Clamped to the deck. At the first or last slide the step does nothing except flash the
        // bar.
        val t = (cur + delta).coerceIn(0, max(0, count - 1))
        if (t == cur) {
            showBarBriefly()
            return
        }
        cur = t
        onSlideChanged?.invoke(cur)
        updateBar()
        slideView.invalidate()
        requestAround()
    }

    private fun updateBar() {
        // maxOf keeps the shown total at 1 or more for an empty deck.
        pillText.text = context.getString(R.string.sl_pill, cur + 1, maxOf(count, 1))
    }

    private fun showBarBriefly() {
        // Drop any pending hide first, so repeated calls restart the 2.5 s timer instead of
        // queueing several hides.
        removeCallbacks(hideBar)
        updateBar()
        bar.visibility = View.VISIBLE
        postDelayed(hideBar, 2500)
    }

    private fun toggleBar() {
        removeCallbacks(hideBar)
        if (bar.visibility == View.VISIBLE) {
            bar.visibility = View.GONE
        } else {
            updateBar()
            bar.visibility = View.VISIBLE
            postDelayed(hideBar, 2500)
        }
    }

    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    private companion object {
        const val MAX_PENDING = 3
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // Rotation / first real layout: any cached bitmaps were rendered at the old scale.
        refresh()
    }

    // Consume every touch and feed it to the gesture detector.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(hideBar) // the nav-bar fade posts a 2.5 s hide; don't let it fire on a torn-down view
        // Recycles all cached bitmaps. Any result that arrives after this fails the epoch or
        // attachment check and is recycled too.
        clearCache()
        super.onDetachedFromWindow()
    }

    // ── Custom View: draws the current slide bitmap centred on black ──

    inner class SlideSurface(context: Context) : View(context) {
        private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                canvas.drawColor(Color.BLACK)
                // Until the current slide's render lands, only the black background is drawn.
                val b = cache[cur] ?: return
                canvas.drawBitmap(
                    b,
                    (width - b.width) / 2f,
                    (height - b.height) / 2f,
                    paint,
                )
            }
    }
}
