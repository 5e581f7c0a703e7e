/*
 * Supplies native ad views for two document-end placements while the stored premium and remove-ad
 * flags allow ads. load registers a preferences listener on first use, records a handle in
 * pendingLoads and starts the load; the Handler callback then inflates and fills an ad view, maps
 * it to its ad in adsByView and passes it to the handle. release destroys one view's ad, and a
 * preference change that turns ads off cancels pending loads, clears slots and destroys every ad
 * at once.
 */
package zensator

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import ads2.NativeAdCallback
import ads2.NativeAds
import com.synedor.documentreader.wordoffice.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import com.sysafen.ezteditor.core.common.NativeAdLoad
import com.sysafen.ezteditor.core.common.ZensaTor
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import java.util.IdentityHashMap

internal class ZensaTorImpl(
    private val activity: FragmentActivity,
) : ZensaTor {

    private var prefs: SharedPreferences? = null
    /**
     * Compared by reference, so each inflated view finds exactly the ad bound to it whatever View
     * equality says.
     */
    private val adsByView = IdentityHashMap<View, NativeAd>()
    /**
     * Loads started but not yet answered; each leaves the set when its callback arrives, so
     * destroyAll cancels only these.
     */
    private val pendingLoads = mutableSetOf<NativeAdLoadHandle>()
    /**
     * Runs on any key change in the store; switching ads off clears everything shown or still
     * loading.
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        if (!shouldShowAds()) {
            destroyAll()
        }
    }

    override fun load(
        placement: String,
        onLoaded: (View) -> Unit,
        onError: (Throwable?) -> Unit,
    ): NativeAdLoad {
        // Other placements fail at once with a null error, and no listener is registered for them.
        if (placement != "word_document_end" && placement != "slides_document_end") {
            onError(null)
            return NativeAdLoad.NONE
        }
        // Registered before the check, so a later change in the flags still reaches ads loaded
        // from now on.
        registerPrefsListener()
        if (!shouldShowAds()) {
            onError(null)
            return NativeAdLoad.NONE
        }
        val handle = NativeAdLoadHandle(
            provider = this,
            placement = placement,
            onLoaded = onLoaded,
            onError = onError,
        )
        pendingLoads.add(handle)
        // The handle is returned at once; the ad arrives later through Handler.
        NativeAds.loadNative(activity, AD_UNIT_ID, Handler(this, handle))
        return handle
    }

    override fun release(adView: View) {
        // The map entry is removed first, so a later destroyAll does not destroy the same ad
        // again.
        adsByView.remove(adView)?.destroy()
        (adView as? NativeAdView)?.destroy()
    }

    private fun registerPrefsListener() {
        if (prefs == null) {
            val store = activity.applicationContext
                .getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE)
            // The listener is held by this object's field, since SharedPreferences keeps
            // registered listeners only weakly; a non-null prefs marks registration as done.
            store.registerOnSharedPreferenceChangeListener(prefsListener)
            prefs = store
        }
    }

    fun shouldShowAds(): Boolean {
        val context = activity.applicationContext
        // Reads the store named after the app: ads show only when Premium is not 1 and RemoveAd is
        // false, e.g. Premium 0 with RemoveAd unset gives true.
        val p = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
        p.edit()
        val premium = p.getInt(PREF_PREMIUM, 0) == 1
        val removeAd = p.getBoolean(PREF_REMOVE_AD, false)
        return !premium && !removeAd
    }

    fun destroyAll() {
        // Iterates a copy and clears the set afterwards; an ad that still arrives for a cancelled
        // handle is destroyed by Handler instead of shown.
        for (handle in pendingLoads.toList()) {
            handle.cancel()
        }
        pendingLoads.clear()
        // distinct clears each slot view once, even when it holds more than one ad view.
        val slots = adsByView.keys.mapNotNull { it.parent as? NativeAdSlotView }
        for (slot in slots.distinct()) {
            slot.clear()
        }
        for (ad in adsByView.values.toList()) {
            // runCatching keeps one failing destroy from stopping the rest.
            runCatching { ad.destroy() }
        }
        adsByView.clear()
    }

    internal fun inflateAdView(nativeAd: NativeAd, placement: String): NativeAdView {
        val container = FrameLayout(activity)
        // Inflated against a detached FrameLayout so the root's layout params are resolved without
        // attaching it anywhere.
        val adView = LayoutInflater.from(activity)
            .inflate(R.layout.view_office_native_ad, container, false) as NativeAdView

        // Null or blank optional fields hide their view.
        fun bindText(view: TextView, text: String?) {
            view.text = text
            view.isVisible = !text.isNullOrBlank()
        }

        val media = adView.findViewById<MediaView>(R.id.office_ad_media).apply {
            setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            setMediaContent(nativeAd.mediaContent)
        }
        val headline = adView.findViewById<TextView>(R.id.office_ad_headline).apply {
            text = nativeAd.headline
        }
        val body = adView.findViewById<TextView>(R.id.office_ad_body).apply {
            bindText(this, nativeAd.body)
        }
        val advertiser = adView.findViewById<TextView>(R.id.office_ad_advertiser).apply {
            bindText(this, nativeAd.advertiser)
        }
        val store = adView.findViewById<TextView>(R.id.office_ad_store).apply {
            bindText(this, nativeAd.store)
        }
        val price = adView.findViewById<TextView>(R.id.office_ad_price).apply {
            bindText(this, nativeAd.price)
        }
        val icon = adView.findViewById<ImageView>(R.id.office_ad_app_icon).apply {
            val drawable = nativeAd.icon?.drawable
            setImageDrawable(drawable)
            isVisible = drawable != null
        }
        val stars = adView.findViewById<RatingBar>(R.id.office_ad_stars).apply {
            val starRating = nativeAd.starRating
            if (starRating == null) {
                isVisible = false
            } else {
                // Ratings are clamped to 0–5, e.g. 5.3 becomes 5.
                rating = starRating.toFloat().coerceIn(0f, 5f)
                isVisible = true
            }
        }
        val cta = adView.findViewById<MaterialButton>(R.id.office_ad_call_to_action).apply {
            text = nativeAd.callToAction
            isVisible = !nativeAd.callToAction.isNullOrBlank()
            // The button tint follows the placement: the slides colour for slides_document_end,
            // the word colour otherwise.
            backgroundTintList = ColorStateList.valueOf(
                activity.getColor(
                    if (placement == "slides_document_end") R.color.office_native_ad_slides_accent else R.color.office_native_ad_word_accent
                ),
            )
        }

        // Asset views are registered before setNativeAd, as the native ad API expects.
        adView.apply {
            headlineView = headline
            bodyView = body
            advertiserView = advertiser
            storeView = store
            priceView = price
            iconView = icon
            starRatingView = stars
            callToActionView = cta
            mediaView = media
            setNativeAd(nativeAd)
        }
        return adView
    }

    private class Handler(
        private val provider: ZensaTorImpl,
        private val handle: NativeAdLoadHandle,
    ) : NativeAdCallback {

        /** NativeAds.loadNative answers null for a hidden ad or a failed load: the load fails. */
        override fun onNativeAdLoaded(nativeAd: NativeAd?) {
            // Removed first, so the handle leaves the pending set whether the ad loads, fails or
            // was cancelled.
            provider.pendingLoads.remove(handle)
            if (nativeAd == null) {
                onAdFailedToLoad(null)
                return
            }
            if (handle.isCancelled()) {
                // A handle cancelled while loading has nobody to show the ad, so it is destroyed
                // straight away.
                nativeAd.destroy()
                return
            }
            val adView = provider.inflateAdView(nativeAd, handle.placement)
            // Recorded before the caller gets the view, so release and destroyAll can find its ad.
            provider.adsByView[adView] = nativeAd
            handle.invoke(adView)
        }

        fun onAdFailedToLoad(throwable: Throwable?) {
            handle.fail(throwable)
        }
    }

    private companion object {
        const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
        /**
         * Keys in the app-named store; Premium is read as an int and RemoveAd as a boolean.
         */
        const val PREF_PREMIUM = "Premium"
        const val PREF_REMOVE_AD = "RemoveAd"
    }
}
