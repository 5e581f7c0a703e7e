/*
 * Handles the result of one native-ad load for a single request: it drops the request from the
 * loader's pending set, then either discards the ad, fails the request, or inflates a view,
 * records it and hands it to the request.
 */
package nativeads

import adloader.NativeAdLoader
import adloader.NativeAdRequest
import ads2.NativeAdCallback
import com.google.android.gms.ads.nativead.NativeAd

// Several small callbacks share this class; each one reads the two captured values it needs.
class CompositeHandler(private val first: Any, private val second: Any) : NativeAdCallback {

    override fun onNativeAdLoaded(nativead: NativeAd?) {
        // first and second must be the loader and its request, or these casts throw.
        val nativeAdLoader = first as NativeAdLoader
        val nativeAdRequest = second as NativeAdRequest
        val activity = nativeAdLoader.activity
        // Removed before any check, so the request stops being pending whatever the outcome.
        nativeAdLoader.pendingRequests.remove(nativeAdRequest)
        // A cancelled request or a closing activity just frees the ad; no callback fires.
        if (nativeAdRequest.cancelled || activity.isFinishing || activity.isDestroyed) {
            nativead?.destroy()
        } else if (!nativeAdLoader.canShowAds()) {
            nativead?.destroy()
            nativeAdRequest.fail(null)
        } else if (nativead == null) {
            nativeAdRequest.fail(null)
        } else {
            // An exception from inflation destroys the ad and fails the request with that
            // throwable.
            Result.Companion.runCatching { NativeAdLoader.inflateAdView(nativeAdLoader, nativead, nativeAdRequest.layout) }.onSuccess { nativeadview ->
                nativeAdRequest.delivered = true
                nativeAdLoader.loadedAds[nativeadview] = nativead
                nativeAdRequest.onLoaded.invoke(nativeadview)
            }.onFailure { throwable ->
                nativead.destroy()
                nativeAdRequest.fail(throwable)
            }
        }
    }
}
