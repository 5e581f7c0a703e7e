package adloader

import android.view.View

/**
 * One native ad asked of a [NativeAdLoader]: the ad is shown in [layout] (a layout holding the
 * ad_media, ad_headline, ad_body, tvActionBtnTitle and ad_app_icon views that
 * NativeAds.populateNativeView fills) and handed to [onLoaded]; a failure goes to [onError].
 * The caller is answered once: after a delivery or a failure later callbacks are dropped, and a
 * [cancelled] request is not answered at all.
 */
class NativeAdRequest(
    @JvmField val layout: Int,
    @JvmField val onLoaded: (View) -> Unit,
    private val onError: (Throwable?) -> Unit,
) {
    /** Set by the caller that no longer wants the ad; a loaded ad is then destroyed unseen. */
    @Volatile
    @JvmField
    var cancelled = false

    /** Set once the ad view went to [onLoaded]. */
    @Volatile
    @JvmField
    var delivered = false

    private var failed = false

    /** Reports the failed load (null: no fill, or ads are off), unless already answered or cancelled. */
    fun fail(throwable: Throwable?) {
        if (cancelled || delivered || failed) return
        failed = true
        onError(throwable)
    }
}
