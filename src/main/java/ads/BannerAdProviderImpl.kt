package ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ads2.BannerAdTask
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.synedor.documentreader.wordoffice.R
import com.sysafen.ezteditor.core.common.BannerAdLoad
import com.sysafen.ezteditor.core.common.BannerAdProvider
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import functions.BinaryFunction
import java.util.IdentityHashMap

/**
 * Banner ads of the document viewers. Each [load] makes one adaptive AdView for the slot's width,
 * hands it to the slot at once (so the slot can reserve its height), and reports when the ad has
 * loaded or failed. Nothing loads for a user with premium or ad removal.
 *
 * The banners are tracked by view in [banners]; their tasks run on [handler] and check
 * [isLoadingPaused] first.
 */
class BannerAdProviderImpl(@JvmField val activity: Activity) : BannerAdProvider {

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** Live banners by their AdView; a task removes itself when cancelled. */
    @JvmField
    val banners = IdentityHashMap<AdView, BannerAdTask>()

    private var released = false

    /** True once the provider was released or the user turned ads off. */
    fun isLoadingPaused(): Boolean = released || !adsEnabled(activity)

    /** False once [release] ran; a released provider has no banners left to tear down. */
    fun isActive(): Boolean = !released

    /** True when the user has premium or ad removal, so no banner may show. */
    fun isAdFree(): Boolean = !adsEnabled(activity)

    override fun load(
        activity: Activity,
        adUnitId: String,
        containerId: Int,
        screenName: (Any?, Any?) -> Unit,
        size: (Any?, Any?) -> Unit,
        onReady: (Any?) -> Unit,
    ): BannerAdLoad {
        if (isLoadingPaused()) {
            onReady(null)
            // Nothing was started, so there is nothing to cancel.
            return BannerAdLoad { }
        }
        // containerId carries the slot's width in dp.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, containerId)
        val height = adSize.getHeightInPixels(activity)
        val adView = AdView(activity)
        adView.setAdUnitId(adUnitId)
        adView.setAdSize(adSize)
        val loaded = object : BinaryFunction {
            override fun invoke(first: Any?, second: Any?): Any? {
                size(first, second)
                return Unit
            }
        }
        // The task's second callback is unused: failures go straight to onReady below.
        val task = BannerAdTask(this, activity, adUnitId, adView, loaded, null)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                if (!task.cancelled) {
                    task.ready = true
                    loaded.invoke(adView, height)
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                task.attempts++
                if (!task.cancelled) onReady(error)
            }
        })
        banners[adView] = task
        screenName(adView, height)
        handler.post(task.loadTask)
        return task
    }

    override fun release(adView: View) {
        (adView as? AdView)?.let { banners[it]?.cancel() }
    }

    /** Cancels every banner; later loads do nothing. Called when the viewer is destroyed. */
    fun release() {
        released = true
        for (task in ArrayList(banners.values)) task.cancel()
        banners.clear()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Adds every banner slot in the view tree under [root] (root included) to [out], depth
         * first, so the banners they show can be cleared.
         */
        @JvmStatic
        fun collectSlots(root: View, out: MutableList<BannerAdSlotView>) {
            if (root is BannerAdSlotView) out.add(root)
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) collectSlots(root.getChildAt(i), out)
            }
        }

        /** Ads are off when "Premium" is 1 or "RemoveAd" is set, in the prefs named after the app. */
        private fun adsEnabled(context: Context): Boolean {
            val prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
            return prefs.getInt("Premium", 0) != 1 && !prefs.getBoolean("RemoveAd", false)
        }
    }
}
