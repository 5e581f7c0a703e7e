package com.sysafen.ezteditor.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.sysafen.ezteditor.core.common.NativeAdLoad
import com.sysafen.ezteditor.core.common.ZensaTor
import kotlin.math.abs

/**
 * Slot at the end of a document that shows one native ad, loaded through the host's [ZensaTor].
 * Like [BannerAdSlotView], every load gets a generation number, so callbacks of an older load only
 * release their view. The slot is GONE until a load starts; a failed load (for example "no fill")
 * collapses it again and tells the host through [onSlotMetricsChanged], so the document can
 * re-measure its end content.
 *
 * Vertical drags that start on the ad are handed to [scrollGestureTarget] (the document view), so
 * the ad never traps scrolling.
 */
class NativeAdSlotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private var zensaTor: ZensaTor? = null
    private var request: NativeAdLoad? = null
    private var adView: View? = null
    private var generation = 0L
    private var suppressed = false
    private var hostVisible = false
    private var loaded = false

    /** Called whenever the slot's height may have changed (loading, loaded, failed, cleared). */
    @set:JvmName("updateOnSlotMetricsChanged")
    var onSlotMetricsChanged: (() -> Unit)? = null

    /** View that receives vertical drags starting on the ad; null keeps them here. */
    @set:JvmName("updateScrollGestureTarget")
    var scrollGestureTarget: View? = null

    /** When true, a loaded ad stays hidden until [deferredContentActive] is set. */
    var deferLoadCompletionUntilContentActive: Boolean = false

    /** Whether the content the ad follows is on screen; with deferral, reveals a loaded ad. */
    var deferredContentActive: Boolean = false
        set(value) {
            field = value
            if (value) reveal()
        }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var forwarding = false

    init {
        visibility = View.GONE
        clipChildren = false
    }

    fun setOnSlotMetricsChanged(listener: (() -> Unit)?) {
        onSlotMetricsChanged = listener
    }

    fun setScrollGestureTarget(scrollView: View?) {
        scrollGestureTarget = scrollView
    }

    /** Starts a native ad request for [placement]; with no loader (ads off) the slot stays empty. */
    fun load(zensaTor: ZensaTor?, placement: String) {
        clear()
        this.zensaTor = zensaTor ?: return
        val current = ++generation
        visibility = if (suppressed) View.INVISIBLE else View.VISIBLE
        addView(ProgressBar(context).apply { isIndeterminate = true; alpha = 0.35f }, LayoutParams(dp(24f), dp(24f), android.view.Gravity.CENTER))
        minimumHeight = dp(LOADING_HEIGHT_DP)
        onSlotMetricsChanged?.invoke()
        request = zensaTor.load(
            placement,
            { view -> post { if (current == generation) attach(zensaTor, view) else zensaTor.release(view) } },
            { error -> post { onAdLoadFailed(this, current, error) } },
        )
    }

    /** Cancels the request and removes the ad; the slot collapses. */
    fun clear() {
        generation++
        runCatching { request?.cancel() }
        request = null
        adView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            runCatching { zensaTor?.release(view) }
        }
        adView = null
        loaded = false
        removeAllViews()
        zensaTor = null
        visibility = View.GONE
        minimumHeight = 0
        onSlotMetricsChanged?.invoke()
    }

    /** Hides the slot's content while keeping its space, e.g. when the ad is not at the document end. */
    fun setSuppressed(value: Boolean) {
        suppressed = value
        if (visibility != View.GONE) visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

    /** The host reports whether the slot is scrolled into view; a loaded ad fades in once it is. */
    fun onHostVisibilityChanged(visible: Boolean) {
        hostVisible = visible
        if (visible) reveal()
    }

    private fun attach(loader: ZensaTor, view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        removeAllViews()
        zensaTor = loader
        adView = view
        loaded = true
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        minimumHeight = 0
        view.alpha = 0f
        reveal()
        refreshSlot(this)
    }

    private fun reveal() {
        val view = adView ?: return
        if (!loaded) return
        if (deferLoadCompletionUntilContentActive && !deferredContentActive) return
        if (hostVisible) view.animate().alpha(1f).setDuration(200L).start() else view.alpha = 1f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val target = scrollGestureTarget ?: return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                forwarding = false
                target.dispatchTouchEvent(toTarget(ev, target))
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.rawX - downX)
                val dy = abs(ev.rawY - downY)
                // Mostly vertical drags beyond the slop belong to the document.
                if (dy > touchSlop && dy > dx) forwarding = true
            }
        }
        return forwarding || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val target = scrollGestureTarget
        if (forwarding && target != null) {
            target.dispatchTouchEvent(toTarget(event, target))
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) forwarding = false
            return true
        }
        return super.onTouchEvent(event)
    }

    /** A copy of [event] in [target]'s coordinates. */
    private fun toTarget(event: MotionEvent, target: View): MotionEvent {
        val here = IntArray(2).also(::getLocationOnScreen)
        val there = IntArray(2).also(target::getLocationOnScreen)
        return MotionEvent.obtain(event).apply { offsetLocation((here[0] - there[0]).toFloat(), (here[1] - there[1]).toFloat()) }
    }

    override fun onDetachedFromWindow() {
        clear()
        super.onDetachedFromWindow()
    }

    private fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        private const val LOADING_HEIGHT_DP = 56f

        /** Re-measures the slot after its content changed and tells the host. */
        @JvmStatic
        fun refreshSlot(slot: NativeAdSlotView) {
            slot.requestLayout()
            slot.onSlotMetricsChanged?.invoke()
        }

        /** A load of generation [slotId] failed (no fill, network ...): collapse if it is still current. */
        @JvmStatic
        fun onAdLoadFailed(slot: NativeAdSlotView, slotId: Long, error: Throwable?) {
            if (slotId != slot.generation) return
            hideLoadingState(slot, slotId)
        }

        /** Removes the loading indicator of generation [slotId] and collapses an empty slot. */
        @JvmStatic
        fun hideLoadingState(slot: NativeAdSlotView, slotId: Long) {
            if (slotId != slot.generation || slot.loaded) return
            slot.request = null
            slot.removeAllViews()
            slot.visibility = View.GONE
            slot.minimumHeight = 0
            slot.onSlotMetricsChanged?.invoke()
        }
    }
}
