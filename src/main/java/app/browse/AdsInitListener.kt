/*
 * Reacts to the ads SDK finishing its initialisation by posting a 30-second timeout and then
 * starting the entry ad for the activity held in target, which branch selects and casts. On the
 * splash path, when the device is online, it first puts a new live-data slot for the language
 * native ad into a shared cache. It loads that native ad only for users without the premium or
 * ad-removal flags. It then loads an interstitial or app-open ad, chosen by a stored string
 * preference. On the other path it may load a banner, then loads an interstitial or app-open ad
 * and logs which one to analytics.
 */
package app.browse

import app.ads2.MultiCallback
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.SplashActivity
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import ads2.AdBannerHelper
import ads2.NativeAdFailureListener
import ads2.AppOpenAds
import ads2.HandleInterstitialAds
import ads2.InterstitialAds
import ads2.NativeAdBinder
import ads2.NativeAdHolder
import p8.AdCallback
import p8.TimeoutRunnable
import app.widget.ViewDragUtils

/**
 * Runs once ad mediation has been initialised. Covers:
 * - branch 0: SplashActivity, which prepares the language native ad and then loads the
 *   interstitial or app-open entry ad chosen from remote config.
 * - other branches: the same entry ad flow in HandleFileActivity.
 */
class AdsInitListener(
    private val target: Activity,
    private val branch: Int
) : OnInitializationCompleteListener {
    /**
     * The status argument is never read, so the same flow runs whatever the adapters report. A
     * target whose class does not match branch fails its cast with ClassCastException.
     */
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        when (branch) {
            0 -> {
                val activity = target as SplashActivity
                Log.e("SplashScreen ", "initAdmobMediation: done")
                // Posted on the activity's own mainHandler with its own timeoutRunnable. It fires
                // 30000 ms later unless it is removed from that handler first.
                activity.mainHandler.postDelayed(activity.timeoutRunnable, 30000)
                if (!network.Connectivity.isOffline(activity)) {
                    // A fresh holder starts at index -1 and replaces any earlier entry under this
                    // cache key, so code that reads the key afterwards gets a new LiveData.
                    val holder = NativeAdHolder()
                    holder.nativeAd = null
                    holder.index = -1
                    NativeAdBinder.cache["ads_native_language"] = MutableLiveData(holder)
                    val mLiveData = NativeAdBinder.cache.get("ads_native_language") as MutableLiveData<NativeAdHolder?>?
                    val adHolder: NativeAdHolder? = mLiveData?.value as NativeAdHolder?
                    val preferences = App.getMyApp().getSharedPreferences(App.getMyApp().getString(R.string.app_name), Context.MODE_PRIVATE)
                    val edit = preferences.edit()
                    // True when the Premium int equals 1. Otherwise the RemoveAd boolean from the
                    // same preferences file decides, and it defaults to false.
                    val getPackage = if (preferences.getInt("Premium", 0) == 1) {
                        true
                    } else {
                        val context = App.getMyApp()
                        val pref = context.getSharedPreferences(context.getString(R.string.app_name), 0)
                        val editor = pref.edit()
                        pref.getBoolean("RemoveAd", false)
                    }
                    // Ad-free users keep index -1 and no load starts. The value is still set
                    // again, so active observers of the slot are notified.
                    if (getPackage) {
                        if (adHolder != null) {
                            adHolder.index = -1
                        }
                        (NativeAdBinder.cache.get("ads_native_language") as MutableLiveData<NativeAdHolder?>?)?.value = adHolder
                    } else {
                        // Index 0 is set before the load starts, and the same holder is handed to
                        // both the success and the failure callback.
                        if (adHolder != null) {
                            adHolder.index = 0
                        }
                        (NativeAdBinder.cache.get("ads_native_language") as MutableLiveData<NativeAdHolder?>?)?.value = adHolder
                        val builder = AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                        builder.forNativeAd(MultiCallback(adHolder, 23))
                        builder.withAdListener(NativeAdFailureListener(adHolder, 1))
                        builder.build().loadAd(AdRequest.Builder().build())
                    }
                }
                // This runs even when offline. Only the exact string yes selects the interstitial;
                // any other value, including a missing one, selects app-open. The two
                // SplashAdCallback calls differ only in their second argument.
                if (ViewDragUtils.getPreferenceString(App.getMyApp(), "inter_splash_v2") == "yes") {
                    InterstitialAds.load(activity, SplashAdCallback(activity, 0))
                } else {
                    AppOpenAds.load(activity, SplashAdCallback(activity, 1))
                }
            }

            else -> {
                val activity = target as HandleFileActivity
                Log.e("SplashScreen ", "initAdmobMediation: done")
                // A new handler and runnable are created here. The same pair is passed to
                // AdCallback whichever entry ad is loaded.
                val timeoutHandler = Handler()
                val timeoutRunnable = TimeoutRunnable(activity, 0)
                timeoutHandler.postDelayed(timeoutRunnable, 30000)
                val preferencesReward = activity.getSharedPreferences("pref_app", Context.MODE_PRIVATE)
                // Banner loading depends on a boolean in the pref_app file, which defaults to
                // false. It is independent of the entry-ad choice below.
                if (preferencesReward.getBoolean("enable_banner_handle", false)) {
                    AdBannerHelper.loadBanner(activity, "YOUR_BANNER_AD_UNIT_ID")
                }
                if (ViewDragUtils.getPreferenceString(App.getMyApp(), "show_inter_handle") == "yes") {
                    DocumentAnalytics.action("handlefile", "entry_ad", "load_interstitial")
                    HandleInterstitialAds.load(activity, AdCallback(activity, timeoutHandler, timeoutRunnable, 0))
                } else {
                    DocumentAnalytics.action("handlefile", "entry_ad", "load_app_open")
                    AppOpenAds.load(activity, AdCallback(activity, timeoutHandler, timeoutRunnable, 1))
                }
            }
        }
    }
}
