/*
 * Keeps one app-open ad in static fields and decides when to load, reuse and show it. The three
 * loaders fetch from different ad units, reuse a cached ad loaded under four hours ago, attach
 * revenue reporting to each new ad, and run the caller's callback once loading settles; the medium
 * loader hands its failures to the default loader. showOpenAds goes straight to the callback for
 * premium or remove-ad users. Otherwise it shows the cached ad only while flagQC is 1, and on
 * dismissal it drops the ad, starts a reload and a two-minute cooldown through startDelay, then
 * resumes the caller.
 */
package com.synedor.documentreader.wordoffice.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.Prefs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class OpenAds {
    private static final String OPEN_TEST_ID = "ca-app-pub-3940256099942544/9257395921";
    public static final String OPEN_ID_HIGH = "YOUR_OPEN_AD_UNIT_ID_HIGH";
    private static final String OPEN_ID_MEDIUM = "YOUR_OPEN_AD_UNIT_ID_MEDIUM";
    private static final String OPEN_ID_DEFAULT = "YOUR_OPEN_AD_UNIT_ID_DEFAULT";
    /**
     * Shared by every loader and by showOpenAds; null before the first load, after a failed load
     * or show, and after the ad is dismissed.
     */
    private static AppOpenAd appOpenAd;
    /**
     * Set true when the ad appears and false on dismissal, so isCanShowOpenAds refuses a second
     * show while one is on screen.
     */
    private static boolean isOpenShowingAd = false;
    /**
     * Epoch milliseconds of the last successful load; starting at 0 makes isOpenAdsCanUse false
     * until a load succeeds.
     */
    private static long loadTimeOpenAd = 0;
    /**
     * 1 lets showOpenAds display an ad; startDelay sets it to 0 and the handler runnable restores
     * 1 two minutes later.
     */
    public static int flagQC = 1;


    /**
     * The ad unit comes from AdsUtil.getOpenHigh(); unlike the medium loader this one has no
     * fallback, and the callback runs on success and on failure, so the caller never waits on a
     * missing ad.
     */
    public static void initOpenAds(Context ac, Callback callback) {
        if (appOpenAd != null && isOpenAdsCanUse()) {
            if (callback != null) {
                callback.callback();
            }
        } else {
            // Dropping the stale ad first means isCanShowOpenAds reports false until the new load
            // finishes.
            appOpenAd = null;
            AppOpenAd.load(ac, AdsUtil.getOpenHigh(), getAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@Nullable AppOpenAd ad) {
                    super.onAdLoaded(ad);
                    appOpenAd = ad;
                    // Reports each paid impression to App.initROAS and to the Adjust SDK; any
                    // exception there is printed and swallowed, so revenue reporting cannot break
                    // the ad.
                    appOpenAd.setOnPaidEventListener(value -> {
                        try {
                            App.initROAS(value.getValueMicros(), value.getCurrencyCode());

                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");

                            // Micros are divided in float and then widened, e.g. 1,250,000 micros
                            // becomes 1.25 in the reported currency.
                            adjustAdRevenue.setRevenue((double) (value.getValueMicros() / 1E06F), value.getCurrencyCode());

                            Adjust.trackAdRevenue(adjustAdRevenue);


                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    });
                    // Stamped only on success; isOpenAdsCanUse measures the four-hour window from
                    // this time.
                    loadTimeOpenAd = (new Date()).getTime();
                    if (callback != null) {
                        callback.callback();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    appOpenAd = null;
                    if (callback != null) {
                        callback.callback();
                    }
                }
            });
        }
    }

    /**
     * Same load-and-reuse logic against the medium unit, but a failed load falls through to the
     * default unit instead of calling back.
     */
    public static void initOpenAdsMedium(Context ac, Callback callback) {
        if (appOpenAd != null && isOpenAdsCanUse()) {
            if (callback != null) {
                callback.callback();
            }
        } else {
            appOpenAd = null;
            AppOpenAd.load(ac, OPEN_ID_MEDIUM, getAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@Nullable AppOpenAd ad) {
                    super.onAdLoaded(ad);
                    appOpenAd = ad;
                    appOpenAd.setOnPaidEventListener(value -> {
                        try {
                            App.initROAS(value.getValueMicros(), value.getCurrencyCode());

                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");

                            adjustAdRevenue.setRevenue((double) (value.getValueMicros() / 1E06F), value.getCurrencyCode());

                            Adjust.trackAdRevenue(adjustAdRevenue);


                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    });
                    loadTimeOpenAd = (new Date()).getTime();
                    if (callback != null) {
                        callback.callback();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    appOpenAd = null;
                    // Passes the same callback on, so it runs once, from the default loader,
                    // whether that load succeeds or fails.
                    initOpenAdsDefault(ac, callback);
                }
            });
        }
    }

    /**
     * Last step of the medium chain; the callback runs whether or not this load succeeds.
     */
    public static void initOpenAdsDefault(Context ac, Callback callback) {
        if (appOpenAd != null && isOpenAdsCanUse()) {
            if (callback != null) {
                callback.callback();
            }
        } else {
            appOpenAd = null;
            AppOpenAd.load(ac, OPEN_ID_DEFAULT, getAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@Nullable AppOpenAd ad) {
                    super.onAdLoaded(ad);
                    appOpenAd = ad;
                    appOpenAd.setOnPaidEventListener(value -> {
                        try {
                            App.initROAS(value.getValueMicros(), value.getCurrencyCode());

                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");

                            adjustAdRevenue.setRevenue((double) (value.getValueMicros() / 1E06F), value.getCurrencyCode());

                            Adjust.trackAdRevenue(adjustAdRevenue);


                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    });
                    loadTimeOpenAd = (new Date()).getTime();
                    if (callback != null) {
                        callback.callback();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    appOpenAd = null;
                    if (callback != null) {
                        callback.callback();
                    }

                }
            });
        }
    }

    /**
     * True while less than 14,400,000 ms (four hours) have passed since loadTimeOpenAd: an ad
     * loaded 3 h 59 min ago is reusable, one loaded 4 h ago is not.
     */
    private static boolean isOpenAdsCanUse() {
        long dateDifference = (new Date()).getTime() - loadTimeOpenAd;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * 4));
    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * All three must hold: an ad is cached, none is on screen, and it is still inside the
     * four-hour window.
     */
    public static boolean isCanShowOpenAds() {
        return appOpenAd != null &&
                !isOpenShowingAd &&
                isOpenAdsCanUse();
    }

    /**
     * callback is invoked without a null check on every path, so callers must pass one; it runs
     * after the ad closes or fails, or at once when no ad is shown.
     */
    public static void showOpenAds(@NonNull final Activity context, final Callback callback) {
        try {
            // Reading preferences is wrapped so that a failure there is printed and the method
            // continues to the normal ad path.
            int prem = new Prefs(App.getMyApp()).getPremium();
            boolean removeAd = new Prefs(App.getMyApp()).isRemoveAd();
            if (prem == 1) {
                callback.callback();
                return;
            } else if (removeAd) {
                callback.callback();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // flagQC is 0 during the cooldown after a dismissal, which skips the ad and continues
        // immediately.
        if (flagQC == 1) {
            if (isCanShowOpenAds()) {
                // The content callback must be set before show() so the show, failure and dismiss
                // events reach it.
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        appOpenAd = null;
                        callback.callback();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        isOpenShowingAd = true;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Order matters: the showing flag and the cached ad are cleared before
                        // initOpenAds, otherwise its reuse check would hand back the dismissed ad
                        // instead of loading a new one.
                        super.onAdDismissedFullScreenContent();
                        isOpenShowingAd = false;
                        appOpenAd = null;
                        // Background reload from the high unit with no callback, so nothing waits
                        // for it.
                        initOpenAds(context, null);
                        InterAds.startDelay();
                        // Starts this class's cooldown after the InterAds delay, then returns
                        // control to the caller.
                        startDelay();
                        callback.callback();
                    }
                });
                appOpenAd.show(context);
            } else {
                callback.callback();
            }
        } else {
            callback.callback();
        }
    }

    /**
     * Clearing any pending reset before posting a new one restarts the 120,000 ms window on each
     * call, instead of letting an earlier reset end it early.
     */
    public static void startDelay() {

        flagQC = 0;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 120000);
    }

    /**
     * Bound to the main looper, so the reset of flagQC runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            flagQC = 1;
        }
    };
}
