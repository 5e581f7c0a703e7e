/*
 * Handles the default-unit load, which is the last step after a medium-unit failure. On success it
 * stores the ad, attaches a paid-event listener, clears the loading flag and records the load
 * time. On failure it clears the ad and the flag and makes no further retry. Both paths then run
 * the optional caller callback.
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

class DefaultInterLoadCallback extends InterstitialAdLoadCallback {
    /**
     * May be null; it is checked before every call.
     */
    final Callback callback;

    public DefaultInterLoadCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Converts micros to currency units (e.g. 2,000,000 becomes 2.0), reports the amount to Adjust
     * and adds it to the lifetime and resettable totals; errors are printed and the totals are
     * left unchanged.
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
        InterAdsHandle.clearLoading();
        // No further fallback is tried, so the caller continues with no ad held.
        if (callback != null) callback.callback();
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        try {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            InterAdsHandle.setInterstitialAd(interstitialAd);
            InterAdsHandle.getInterstitialAd().setOnPaidEventListener(DefaultInterLoadCallback::trackAdRevenue);
            InterAdsHandle.clearLoading();
            // Starts the four-hour window after which isCanShowAds refuses this ad.
            InterAdsHandle.setLoadTimeAd((new Date()).getTime());
            if (callback != null) callback.callback();
        } catch (Exception e) {
            // An exception while storing the ad is printed and skips the callback.
            e.printStackTrace();
        }

    }
}
