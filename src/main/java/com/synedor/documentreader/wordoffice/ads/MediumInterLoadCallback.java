/*
 * Receives the result of a medium-unit interstitial load. On success it stores the ad, attaches a
 * paid-event listener, clears the loading flag, records the load time and runs the caller
 * callback. On failure it clears the ad and the flag, then starts a default-unit load with the
 * same callback. The caller is therefore told only once, after the fallback finishes or is
 * refused.
 */
package com.synedor.documentreader.wordoffice.ads;

import android.content.Context;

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

class MediumInterLoadCallback extends InterstitialAdLoadCallback {
    final Callback callback;
    /**
     * Kept only so that a failed load can start the fallback load.
     */
    final Context context;

    public MediumInterLoadCallback(Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Converts micros to currency units (750,000 becomes 0.75), reports the amount to Adjust and
     * adds it to the lifetime and resettable totals in AppPreferences.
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
        InterAdsHandle.setInterstitialAd(null);
        // The flag must be cleared before the fallback, or isCanLoadAds would refuse the new load
        // and only run the callback.
        InterAdsHandle.clearLoading();
        // Falls back to the default ad unit.
        InterAdsHandle.initInterAdsDefault(context, callback);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        try {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            InterAdsHandle.setInterstitialAd(interstitialAd);
            // The stored ad gets this listener until a three-argument showAdsBreak replaces it.
            InterAdsHandle.getInterstitialAd().setOnPaidEventListener(MediumInterLoadCallback::trackAdRevenue);
            InterAdsHandle.clearLoading();
            // Starts the four-hour validity window that isAdsOverdue checks.
            InterAdsHandle.setLoadTimeAd((new Date()).getTime());
            // The callback is optional; a null value simply skips it.
            if (callback != null) callback.callback();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
