/*
 * Supplies native ads for one supported placement by building an AdMob AdLoader whose native-ad
 * callback and failure listener share two AtomicBoolean flags, then returns a handle that holds
 * the delivered flag. createAdView inflates the ad layout, fills each asset view from a NativeAd
 * and hides assets that have no value. loadedAds maps views to their NativeAd; release removes one
 * entry, and releaseAds clears the slots holding the views and then empties the map. Ads are
 * skipped for ad-free users, read from the app's SharedPreferences, whose change listener is
 * registered on the first accepted load.
 */
package app.ads3

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import com.sysafen.ezteditor.core.common.NativeAdLoad
import com.sysafen.ezteditor.core.common.ZensaTor
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ZensaTorImpl(val activity: Activity) : ZensaTor {

    /**
     * Keys are compared by identity, so two equal views still get separate entries; the
     * synchronized wrapper covers single calls, which is why releaseAds locks the map explicitly
     * while copying.
     */
    val loadedAds: MutableMap<View, NativeAd> =
       Collections.synchronizedMap(IdentityHashMap())

    var prefs: SharedPreferences? = null
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, and a listener
     * stored nowhere else could be garbage-collected.
     */
    val prefsListener = PremiumPrefsListener(this, 0)

    fun releaseAds() {
        // The keys are copied under the lock so the view hierarchy is walked without holding it.
        val adViews = synchronized(loadedAds) { loadedAds.keys.toList() }
        // Only views whose direct parent is a NativeAdSlotView are used, and distinct clears a
        // slot once even if it held several tracked views.
        adViews
          .map(View::getParent)
          .map { parent -> parent as? NativeAdSlotView }
          .filterNotNull()
          .distinct()
          .forEach { it.clear() }

        // Values are copied and the map cleared in one locked step, so this call destroys each
        // NativeAd it took exactly once.
        val snapshot: List<NativeAd> = synchronized(loadedAds) {
            loadedAds.values.toList().also { loadedAds.clear() }
        }
        snapshot.forEach {
            // runCatching keeps one failing destroy from stopping the rest.
            runCatching { it.destroy() }
        }
    }

    fun createAdView(nativeAd: NativeAd): NativeAdView {
        // Inflating against a throwaway FrameLayout without attaching gives the root layout params
        // but adds it to no parent.
        val adView = activity.layoutInflater.inflate(
            R.layout.view_office_native_ad,
            FrameLayout(activity),
            false
        ) as NativeAdView
        val mediaView = adView.findViewById<MediaView>(R.id.office_ad_media).also { target ->
            target.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            target.setMediaContent(nativeAd.mediaContent)
        }
        val headlineView = adView.findViewById<TextView>(R.id.office_ad_headline).apply {
            text = nativeAd.headline
        }
        val bodyView = adView.findViewById<TextView>(R.id.office_ad_body).apply {
            setTextOrHide(this, nativeAd.body)
        }
        val advertiserView = adView.findViewById<TextView>(R.id.office_ad_advertiser).apply {
            setTextOrHide(this, nativeAd.advertiser)
        }
        val storeView = adView.findViewById<TextView>(R.id.office_ad_store).apply {
            setTextOrHide(this, nativeAd.store)
        }
        val priceView = adView.findViewById<TextView>(R.id.office_ad_price).apply {
            setTextOrHide(this, nativeAd.price)
        }
        val iconView = adView.findViewById<ImageView>(R.id.office_ad_app_icon).apply {
            val iconDrawable = nativeAd.icon?.drawable
            setImageDrawable(iconDrawable)
            // The icon is hidden when the ad has no icon or the icon has no drawable.
            visibility = if (iconDrawable == null) View.GONE else View.VISIBLE
        }
        val starRatingView = adView.findViewById<RatingBar>(R.id.office_ad_stars).apply {
            val starRating = nativeAd.starRating
            if (starRating == null) {
                visibility = View.GONE
            } else {
                // The rating is clamped to the range 0 to 5, so 5.4 shows as 5.0 and a negative
                // value as 0.
                rating = starRating.toFloat().coerceIn(0.0f, 5.0f)
                visibility = View.VISIBLE
            }
        }
        val callToActionView = adView.findViewById<MaterialButton>(R.id.office_ad_call_to_action).apply {
            val callToAction = nativeAd.callToAction
            text = callToAction
            // Null or blank call-to-action text hides the button; its tint is always the accent
            // colour.
            visibility = if (callToAction.isNullOrBlank()) View.GONE else View.VISIBLE
            backgroundTintList =
                ColorStateList.valueOf(activity.getColor(R.color.office_native_ad_word_accent))
        }
        // Asset views are registered before setNativeAd, which the Google Mobile Ads SDK expects
        // so it can track impressions and clicks on them.
        adView.apply {
            this.mediaView = mediaView
            setHeadlineView(headlineView)
            setBodyView(bodyView)
            setAdvertiserView(advertiserView)
            setStoreView(storeView)
            setPriceView(priceView)
            this.callToActionView = callToActionView
            this.iconView = iconView
            this.starRatingView = starRatingView
            setNativeAd(nativeAd)
        }
        return adView
    }

    override fun load(
        placement: String,
        onLoaded: (View) -> Unit,
        onError: (Throwable?) -> Unit,
    ): NativeAdLoad {
        // Any other placement fails at once with IllegalArgumentException and no request, so for
        // example "pdf_home" returns NONE.
        if (placement != "pdf_document_end") {
            onError(IllegalArgumentException("Unsupported native ad placement: $placement"))
            return NativeAdLoad.NONE
        }
        // Prefs are opened and the listener registered only while prefs is null, so each instance
        // registers once, on its first call past the placement check.
        if (prefs == null) {
            prefs = activity.applicationContext
              .getSharedPreferences(activity.getString(R.string.app_name), 0)
              .apply {
                registerOnSharedPreferenceChangeListener(prefsListener)
            }
        }
        // Ad-free users get onError(null), the same no-error signal the mode-0 listener sends for
        // a no-fill failure.
        if (isAdFree()) {
            onError(null)
            return NativeAdLoad.NONE
        }

        // Both flags start false and are shared by AdLoadCallback and the mode-0 BannerAdListener;
        // the returned handle receives only hasDelivered.
        val hasDelivered = AtomicBoolean(false)
        val isCancelled = AtomicBoolean(false)
        val loader = AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            .forNativeAd(AdLoadCallback(isCancelled, hasDelivered, this, onError, onLoaded))
            .withAdListener(BannerAdListener(isCancelled, hasDelivered, onError, 0))
            .build()
        loader.loadAd(AdRequest.Builder().build())
        return NativeAdLoadHandle(hasDelivered)
    }

    override fun release(adView: View) {
        // remove returns null for an untracked view, so only tracked ads are destroyed, while the
        // view itself is destroyed whenever it is a NativeAdView.
        loadedAds.remove(adView)?.destroy()
        (adView as? NativeAdView)?.destroy()
    }

    companion object {
        /**
         * The text is set even when it is hidden; null, empty or blank text such as two spaces all
         * give GONE.
         */
        fun setTextOrHide(view: TextView, text: String?) {
            view.apply {
                this.text = text
                visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        }

        // Premium users and users who removed ads get no native ads.
        fun isAdFree(): Boolean = runCatching {
            val context = App.context
            context.getSharedPreferences(context.getString(R.string.app_name), 0).run {
                edit()
                // Premium equal to 1 or RemoveAd set to true means ad-free; any exception while
                // reading yields false, so ads are shown.
                getInt("Premium", 0) == 1 || getBoolean("RemoveAd", false)
            }
        }.getOrDefault(false)
    }
}
