package ads

import android.app.Activity
import androidx.lifecycle.Observer
import ads2.NativeAdHolder
import ads2.NativeAds

/**
 * Watches a preloaded native ad for [request] and answers it once: a holder with an ad is shown
 * in the request's container ([NativeAds.showNative]) and onLoadSuccessful runs; a missing holder
 * or one marked as holding no ad (index -1, set when the load failed or the user is premium) runs
 * onLoadFailed. A holder still loading (index 0, no ad yet) is waited on. [kind] 0 is the language
 * screen's request, the one kind there is.
 */
class NativeAdObserver(
    val kind: Int,
    val request: NativeAdRequest
) : Observer<Any?> {

    /** Set once the request is answered, so a later post does not show the ad twice. */
    private var answered = false

    override fun onChanged(value: Any?) {
        if (answered) return
        val holder = value as NativeAdHolder?
        val ad = holder?.nativeAd
        when {
            holder == null || holder.index == -1 -> {
                answered = true
                request.onLoadFailed()
            }
            ad != null -> {
                answered = true
                val activity = request.lifecycleOwner as Activity
                NativeAds.showNative(activity, ad, request.adContainer)
                request.onLoadSuccessful()
            }
            else -> return
        }
        request.liveAdData.removeObserver(this)
    }
}
