package adloader

import android.app.Activity
import android.view.View
import ads2.NativeAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.synedor.documentreader.wordoffice.R
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Native ads of one [activity]: the requests still waiting for their ad, and each shown ad view
 * with its ad, so both can be destroyed together.
 */
class NativeAdLoader(@JvmField val activity: Activity) {

    /** Requests whose ad has not arrived yet; a request leaves it when its answer comes. */
    @JvmField
    val pendingRequests: MutableSet<NativeAdRequest> = Collections.synchronizedSet(LinkedHashSet())

    /** Each inflated ad view and the ad it shows, keyed by view identity. */
    @JvmField
    val loadedAds: MutableMap<View, NativeAd> = Collections.synchronizedMap(IdentityHashMap())

    /** False for premium users and users who removed ads ("Premium" = 1 or "RemoveAd"). */
    fun canShowAds(): Boolean = !NativeAds.shouldHideAds()

    companion object {
        /**
         * Inflates [layout] in [loader]'s activity and fills it with [nativeAd]. The layout's root
         * is the NativeAdView, or holds it as R.id.uniform like ads_native_medium_file; anything
         * else throws, as does a layout missing one of the asset views.
         */
        @JvmStatic
        fun inflateAdView(loader: NativeAdLoader, nativeAd: NativeAd, layout: Int): NativeAdView {
            val root = loader.activity.layoutInflater.inflate(layout, null, false)
            val adView = root as? NativeAdView ?: root.findViewById<NativeAdView>(R.id.uniform)
                ?: throw IllegalStateException("Layout $layout holds no NativeAdView")
            NativeAds.populateNativeView(nativeAd, adView)
            return adView
        }
    }
}
