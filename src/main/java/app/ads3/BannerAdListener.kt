/*
 * Routes AdMob ad events to one of four behaviours chosen by mode, and casts target, state and
 * callback to different types in each mode. In modes 1 to 3, target is the AdView and state is the
 * LinearLayout container, which is shown on load and hidden on failure. Also in those modes,
 * callback is the activity handed to AdBannerHelper, each mode attaches a BannerPaidListener with
 * its own index, and clicks are logged. In mode 0 only load failure does work, through two
 * AtomicBoolean flags and an error callback.
 */
package app.ads3

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import ads2.AdBannerHelper
import ads2.BannerPaidListener
import android.app.Activity
import app.analytics2.AnalyticsLogger
import app.scan.ui.BaseScannerActivity
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import session.AppSession
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared ad listener; [mode] 0 serves the native ad loader, modes 1 to 3 serve the banner variants.
 */
class BannerAdListener(
        private val target: Any,
        private val state: Any,
        private val callback: Any,
        private val mode: Int,
) : AdListener() {

    /**
     * Modes other than 1, 2 and 3, including mode 0, only call the superclass here.
     */
    override fun onAdLoaded() {
        when (mode) {
            1 -> {
                super.onAdLoaded()
                val adView = target as AdView
                // The paid-event listener is attached only once the ad has loaded, with index 0 in
                // mode 1, 1 in mode 2 and 2 in mode 3.
                adView.onPaidEventListener = BannerPaidListener(adView, 0)
                val container = state as LinearLayout
                container.visibility = View.VISIBLE
                // Mode 1 needs callback to be a FragmentActivity, mode 2 accepts any Activity and
                // mode 3 needs a BaseScannerActivity, so a callback of another type throws
                // ClassCastException here.
                AdBannerHelper.setLoadingState(callback as FragmentActivity, true)
                App.logEvent("load_banner_success")
            }
            2 -> {
                super.onAdLoaded()
                val adView = target as AdView
                adView.onPaidEventListener = BannerPaidListener(adView, 1)
                val container = state as LinearLayout
                container.visibility = View.VISIBLE
                AdBannerHelper.setLoadingState(callback as Activity, true)
            }
            3 -> {
                super.onAdLoaded()
                // Only mode 3 touches the shared bannerInitialized flag: it sets it here and
                // clears it on failure.
                AdBannerHelper.bannerInitialized = true
                val adView = target as AdView
                adView.onPaidEventListener = BannerPaidListener(adView, 2)
                val container = state as LinearLayout
                container.visibility = View.VISIBLE
                // Unlike modes 1 and 2, this passes the shared AdBannerHelper.bannerView along
                // with the activity.
                AdBannerHelper.setLoadingStateForView(AdBannerHelper.bannerView, false, callback as BaseScannerActivity)
                App.logEvent("load_banner_success")
            }
            else -> super.onAdLoaded()
        }
    }

    /**
     * Mode 0 does not call the superclass; mode 3 and any unlisted mode fall into the else branch.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        when (mode) {
            0 -> {
                // Every failure is logged with its code before the flag check. Because the
                // compare-and-set runs first, a failure that arrives after delivery still sets the
                // cancelled flag to true but skips the callback, and a second failure finds the
                // flag already true and does nothing.
                App.logEvent("load_native_failed_${loadAdError.code}")
                // In ZensaTorImpl.load, target is the isCancelled flag and state is
                // hasDelivered. The compare-and-set makes onError fire at most once per load, and
                // never after an ad was delivered.
                if ((target as AtomicBoolean).compareAndSet(false, true) &&
                        !(state as AtomicBoolean).get()) {
                    // Type erasure means the runtime cast checks only that callback is a
                    // one-argument function, not its parameter type.
                    @Suppress("UNCHECKED_CAST")
                    val callback2 = callback as (Throwable?) -> Unit
                    // A missing fill is reported without an error.
                    val error =
                            if (loadAdError.code == AdRequest.ERROR_CODE_NO_FILL) null
                            else IllegalStateException(loadAdError.toString())
                    // For example, a no-fill error calls the callback with null, while any other
                    // code passes an IllegalStateException carrying the error's string form.
                    callback2.invoke(error)
                }
            }
            1 -> {
                super.onAdFailedToLoad(loadAdError)
                val container = state as LinearLayout
                // GONE removes the container from layout, so a failed banner leaves no empty gap.
                container.visibility = View.GONE
                val target2 = callback as FragmentActivity
                // Mode 1 passes false here on failure and true on success.
                AdBannerHelper.setLoadingState(target2, false)
                App.logEvent("load_banner_failed_${loadAdError.code}")
            }
            2 -> {
                super.onAdFailedToLoad(loadAdError)
                val container = state as LinearLayout
                container.visibility = View.GONE
                AdBannerHelper.setLoadingState(callback as Activity, true)
                App.logEvent("load_banner_failed_${loadAdError.code}")
            }
            else -> {
                super.onAdFailedToLoad(loadAdError)
                AdBannerHelper.bannerInitialized = false
                val container = state as LinearLayout
                container.visibility = View.GONE
                // Failure passes true here, where success passed false.
                AdBannerHelper.setLoadingStateForView(
                        AdBannerHelper.bannerView,
                        true,
                        callback as BaseScannerActivity
                )
                App.logEvent("load_banner_failed_${loadAdError.code}")
            }
        }
    }

    /**
     * Mode 0 and unlisted modes only call the superclass, while modes 1 to 3 log the same four
     * values.
     */
    override fun onAdClicked() {
        when (mode) {
            1 -> {
                super.onAdClicked()
                val adView = target as AdView
                // Each click is logged as a banner with the mediation adapter class, the ad unit
                // id and the current session's screen name.
                AnalyticsLogger.logAdClick(
                        "banner",
                        adView.responseInfo!!.mediationAdapterClassName,
                        adView.adUnitId,
                        AppSession.current().screenName()
                )
            }
            2 -> {
                super.onAdClicked()
                val adView = target as AdView
                AnalyticsLogger.logAdClick(
                        "banner",
                        adView.responseInfo!!.mediationAdapterClassName,
                        adView.adUnitId,
                        AppSession.current().screenName()
                )
            }
            3 -> {
                super.onAdClicked()
                val adView = target as AdView
                AnalyticsLogger.logAdClick(
                        "banner",
                        adView.responseInfo!!.mediationAdapterClassName,
                        adView.adUnitId,
                        AppSession.current().screenName()
                )
            }
            else -> super.onAdClicked()
        }
    }
}
