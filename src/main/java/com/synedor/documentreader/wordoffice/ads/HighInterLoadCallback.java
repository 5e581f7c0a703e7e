/*
 * Receives the result of a high-unit interstitial load and writes it into the shared state of
 * InterAdsHandle. On success it stores the ad, attaches a paid-event listener, clears the loading
 * flag and records the load time. On failure it clears the ad and the flag. Either way the
 * optional caller callback runs, so the caller learns that the load ended but not how.
 */
package com.synedor.documentreader.wordoffice.ads;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.synedor.documentreader.wordoffice.common.App;
import com.briteto.tracking.AppPreferences;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

class HighInterLoadCallback extends InterstitialAdLoadCallback {
    /**
     * May be null; it is checked before every call.
     */
    final Callback callback;

    public HighInterLoadCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Does the same revenue accounting as InterAdsHandle.trackAdRevenue, without the impression
     * log. For example, 1,500,000 micros adds 1.5 to both the lifetime and the resettable totals.
     */
    public static void trackAdRevenue(AdValue adValue) {
        try {
            App.initROAS(adValue.getValueMicros(), adValue.getCurrencyCode());
            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
            adRevenue.setRevenue((double) (((float) adValue.getValueMicros()) / 1000000.0f), adValue.getCurrencyCode());
            Adjust.trackAdRevenue(adRevenue);

            var adRevenueValue = ((float) adValue.getValueMicros()) / 1000000.0f;
            var adLtv = AppPreferences.getInstance().getAdLtv();
            var newAdLtv = adRevenueValue + adLtv;

            AppPreferences.getInstance().setAdLtv(newAdLtv);
            AppPreferences.getInstance().setCurrency(adValue.getCurrencyCode());

            var resettableAdLtv = AppPreferences.getInstance().getResettableAdLtv();
            var newResettableAdLtv = adRevenueValue + resettableAdLtv;

            AppPreferences.getInstance().setResettableAdLtv(newResettableAdLtv);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Clearing both the ad and the flag lets the next isCanLoadAds call start a new load.
        InterAdsHandle.setInterstitialAd(null);
        InterAdsHandle.clearLoading();
        if (callback != null) callback.callback();
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        try {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            InterAdsHandle.setInterstitialAd(interstitialAd);
            // This listener is attached to the stored ad; a later show through the three-argument
            // showAdsBreak replaces it.
            InterAdsHandle.getInterstitialAd().setOnPaidEventListener(HighInterLoadCallback::trackAdRevenue);
            InterAdsHandle.clearLoading();
            // Starts the four-hour window that isAdsOverdue checks.
            InterAdsHandle.setLoadTimeAd((new Date()).getTime());
            if (callback != null) callback.callback();
        } catch (Exception e) {
            // An exception before this point skips the callback, and the loading flag may stay
            // set.
            e.printStackTrace();
        }

    }
}
