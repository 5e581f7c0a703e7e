/*
 * Hosts a provider's banner view in a frame that reserves at least 60dp of height and shows a
 * small spinner while the banner loads. load() clears the slot, measures the width in dp and
 * starts a provider request with three callbacks. The created callback attaches the banner fully
 * transparent behind the spinner. The loaded callback, posted to the UI thread, removes the
 * spinner and reveals the banner. The failure callback hides the spinner and makes the slot
 * transparent. Every clear() and load() bumps a generation counter, and each callback compares its
 * captured generation with it, so results from a superseded request only release their view. The
 * companion helpers apply the same generation checks, given the generation id and the slot.
 */
package com.sysafen.ezteditor.core.ui

import android.app.Activity
import android.content.ContextWrapper
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.sysafen.ezteditor.core.common.BannerAdLoad
import com.sysafen.ezteditor.core.common.BannerAdProvider

class BannerAdSlotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private var provider: BannerAdProvider? = null
    private var request: BannerAdLoad? = null
    private var adView: View? = null
    private var loadingIndicator: View? = null
    /**
     * Request id. clear() bumps it once and load() bumps it again. For example, 0 becomes 1 in
     * clear() and then 2 in load(), so that request's callbacks act only while it is still 2.
     */
    private var generation = 0L
    /**
     * Suppression uses INVISIBLE rather than GONE, so the slot keeps its layout space while
     * hidden.
     */
    private var suppressed = false

    init {
        // The height is reserved up front, but GONE keeps the slot out of layout until a load
        // starts.
        minimumHeight = dp(DEFAULT_RESERVED_HEIGHT_DP)
        visibility = View.GONE
        clipChildren = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun load(provider: BannerAdProvider?, placement: String) {
        clear()
        // With no Activity in the context chain, or no provider, nothing loads and clear() has
        // already left the slot GONE.
        val activity = context.findActivity() ?: return
        this.provider = provider ?: return
        val currentGeneration = ++generation
        visibility = if (suppressed) View.INVISIBLE else View.VISIBLE
        showLoadingIndicator()
        // Takes the slot's own width, then the decor view's, then the screen's. For example,
        // 1080px at density 2.75 gives 392dp after truncation, and the result is floored at 1.
        val measuredWidth = width.takeIf { it > 0 }
            ?: activity.window.decorView.width.takeIf { it > 0 }
            ?: resources.displayMetrics.widthPixels
        val widthDp = (measuredWidth / resources.displayMetrics.density).toInt()
        // Results from an older generation are stale and only get their view released.
        request = provider.load(
            activity,
            placement,
            widthDp.coerceAtLeast(1),
            { incoming, height ->
                // The provider hands back its banner view and that view's height in pixels.
                if (currentGeneration != generation) provider.release(incoming as View)
                else attachCreated(provider, incoming as View, height as Int)
            },
            { incoming, height ->
                post {
                    // The check runs inside post because a newer load() or clear() can run between
                    // the provider's callback and this block.
                    if (currentGeneration != generation) provider.release(incoming as View)
                    else showLoaded(provider, incoming as View, height as Int)
                }
            },
            {
                // Failures from stale requests are ignored.
                post { if (currentGeneration == generation) hideLoadingState() }
            },
        )
    }

    fun clear() {
        // Bumped first, so any callback already posted for the old request releases its view
        // instead of attaching it.
        generation++
        runCatching { request?.cancel() }
        request = null
        val oldAdView = adView
        adView = null
        loadingIndicator = null
        // The old banner is released through the provider that created it, before provider is
        // nulled.
        oldAdView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            runCatching { provider?.release(view) }
        }
        removeAllViews()
        provider = null
        alpha = 0f
        visibility = View.GONE
        minimumHeight = dp(DEFAULT_RESERVED_HEIGHT_DP)
    }

    override fun onDetachedFromWindow() {
        // Detaching drops the pending request and releases the banner.
        clear(); super.onDetachedFromWindow()
    }

    fun setSuppressed(value: Boolean) {
        suppressed = value
        // A GONE slot (cleared or never loaded) stays GONE, and load() applies the flag later.
        if (visibility != View.GONE) visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

    private fun showLoaded(provider: BannerAdProvider, view: View, height: Int) {
        // Attaches here when the created callback did not attach this view or the view was moved,
        // so a provider that only reports "loaded" still works.
        if (view !== adView || view.parent !== this) attachCreated(provider, view, height)
        this.provider = provider
        // At density 2 the reserve is 120px: a 100px banner keeps 120, and a 150px banner raises
        // it to 150.
        minimumHeight = height.coerceAtLeast(dp(DEFAULT_RESERVED_HEIGHT_DP))
        loadingIndicator?.let(::removeView)
        loadingIndicator = null
        view.alpha = 1f
        visibility = if (suppressed) View.INVISIBLE else View.VISIBLE
        alpha = 1f
    }

    private fun attachCreated(provider: BannerAdProvider, view: View, height: Int) {
        // A different previous banner is detached and released through the previous provider
        // before that field is overwritten.
        adView?.takeIf { it !== view }?.let { old ->
            (old.parent as? ViewGroup)?.removeView(old)
            runCatching { this.provider?.release(old) }
        }
        (view.parent as? ViewGroup)?.removeView(view)
        // This also drops the spinner, which is re-added above the banner with clearFirst = false.
        removeAllViews()
        this.provider = provider
        adView = view
        minimumHeight = height.coerceAtLeast(dp(DEFAULT_RESERVED_HEIGHT_DP))
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The banner stays transparent under the spinner until showLoaded sets its alpha to 1.
        view.alpha = 0f
        showLoadingIndicator(clearFirst = false)
        visibility = if (suppressed) View.INVISIBLE else View.VISIBLE
        alpha = 1f
    }

    private fun showLoadingIndicator(clearFirst: Boolean = true) {
        if (clearFirst) removeAllViews()
        alpha = 1f
        val indicator = ProgressBar(context).apply {
            isIndeterminate = true
            alpha = 0.35f
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        loadingIndicator = indicator
        addView(
            indicator,
            LayoutParams(dp(20), dp(20), Gravity.CENTER),
        )
    }

    private fun hideLoadingState() {
        loadingIndicator?.let(::removeView)
        loadingIndicator = null
        // The slot keeps its visibility and minimum height but draws nothing, so the reserved
        // space stays.
        adView?.alpha = 0f
        alpha = 0f
        visibility = if (suppressed) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Rounds to the nearest pixel. For example, 60dp at density 2.625 is 157.5 + 0.5, which gives
     * 158.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    private fun Context.findActivity(): Activity? {
        var current = this
        // Unwraps ContextWrapper layers until an Activity is found.
        while (current is ContextWrapper) { if (current is Activity) return current; current = current.baseContext }
        return current as? Activity
    }

    companion object {
        private const val DEFAULT_RESERVED_HEIGHT_DP = 60

        /**
         * [load]'s created callback for generation [slotId]: attaches [view], or releases it when
         * clear() or a newer load came since.
         */
        @JvmStatic
        fun handleAdLoaded(slotId: Long, slot: BannerAdSlotView, provider: BannerAdProvider, view: View, height: Int) {
            if (slotId != slot.generation) provider.release(view) else slot.attachCreated(provider, view, height)
        }

        /**
         * [load]'s loaded callback: on the UI thread, shows [view] if generation [slotId] is still
         * current (checked inside post, as a newer load can run first), else releases it.
         */
        @JvmStatic
        fun handleAdLoadedDeferred(slotId: Long, slot: BannerAdSlotView, provider: BannerAdProvider, view: View, height: Int) {
            slot.post {
                if (slotId != slot.generation) provider.release(view) else slot.showLoaded(provider, view, height)
            }
        }

        /** [load]'s failure callback (no fill, network ...): hides generation [slotId]'s loading state on the UI thread. */
        @JvmStatic
        fun onAdLoadFailed(slot: BannerAdSlotView, slotId: Long, error: Throwable?) {
            slot.post { hideLoadingState(slotId, slot) }
        }

        /** Hides the loading state when generation [slotId] is still the slot's current one. */
        @JvmStatic
        fun hideLoadingState(slotId: Long, slot: BannerAdSlotView) {
            if (slotId == slot.generation) slot.hideLoadingState()
        }
    }
}
