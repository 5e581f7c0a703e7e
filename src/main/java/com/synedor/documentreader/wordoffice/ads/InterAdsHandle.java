/*
 * Keeps a second interstitial ad with its own static state, apart from InterAds, so loading,
 * showing and the 30-second pause here never touch that class's ad. The flow is the same: the
 * three load methods check isCanLoadAds, drop the held ad, mark loading and request an ad, then
 * store it with its load time and a revenue listener on success; the medium tier falls back to
 * default on failure. showAdsBreak shows the held ad only when it is fresh and the pause gate is
 * open, and dismissal reloads the high tier. Package-private accessors let other code in this
 * package set the ad, the load time and the loading flag as the load callbacks do.
 */
package com.synedor.documentreader.wordoffice.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.Prefs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

public class InterAdsHandle {

    private static final String INTER_TEST_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String INTER_ID_HIGH = "YOUR_INTER_HANDLE_ID_HIGH";
    private static final String INTER_ID_MEDIUM = "YOUR_INTER_HANDLE_ID_MEDIUM";
    private static final String INTER_ID_DEFAULT = "YOUR_INTER_HANDLE_ID_DEFAULT";
    /**
     * The single ad this class can show; null until a load succeeds and again after a failed load,
     * a failed show or dismissal.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Guards against overlapping requests: while true, both isCanLoadAds and isCanShowAds return
     * false.
     */
    private static boolean isLoading;
    /**
     * True only between the SDK's shown and dismissed (or failed-to-show) events.
     */
    private static boolean isShowing;
    /**
     * Epoch milliseconds of the last successful load, read by isAdsOverdue.
     */
    private static long loadTimeAd;
    /**
     * Show gate for this class only: 1 allows a show, 0 blocks it until the runnable resets it.
     */
    public static int flagQC = 1;
    private final static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance, so handler.removeCallbacks in startDelay can cancel a reset that is
     * still pending.
     */
    private final static Runnable runnable = () -> flagQC = 1;

    /**
     * Loads from the high-tier unit given by AdsUtil.getInterHandleHigh, with no fallback. A null
     * callback is allowed; otherwise it runs at once when loading is not allowed, or after the
     * load succeeds or fails.
     */
    public static void initInterAds(Context ac, Callback callback) {
        if (!isCanLoadAds()) {
            if (callback != null) {
                callback.callback();
            }
            return;
        }
        mInterstitialAd = null;
        isLoading = true;
        String idH = AdsUtil.getInterHandleHigh();
        InterstitialAd.load(ac, idH, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // Exceptions from storing the ad, attaching the listener or running the callback
                // are printed here and not rethrown into the SDK's load callback.
                try {
                    InterAdsHandle.mInterstitialAd = interstitialAd;
                    mInterstitialAd.setOnPaidEventListener(value -> {
                        try {
                            App.initROAS(value.getValueMicros(), value.getCurrencyCode());
                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                            // Micro-units to currency units: 1,200,000 micros gives 1.2.
                            adjustAdRevenue.setRevenue((double) (value.getValueMicros() / 1000000.0f), value.getCurrencyCode());
                            Adjust.trackAdRevenue(adjustAdRevenue);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    });
                    isLoading = false;
                    // Starts the four-hour window after which isCanLoadAds allows a replacement
                    // and isCanShowAds refuses this ad.
                    loadTimeAd = new Date().getTime();
                    if (callback != null) {
                        callback.callback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                isLoading = false;
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    /**
     * Medium tier: a failed load hands the same context and callback to initInterAdsDefault, so
     * the callback runs once at the end of the chain.
     */
    public static void initInterAdsMedium(Context ac, Callback callback) {
        if (!isCanLoadAds()) {
            if (callback != null) {
                callback.callback();
            }
            return;
        }
        mInterstitialAd = null;
        isLoading = true;
        InterstitialAd.load(ac, INTER_ID_MEDIUM, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                try {
                    InterAdsHandle.mInterstitialAd = interstitialAd;
                    mInterstitialAd.setOnPaidEventListener(value -> {
                        try {
                            App.initROAS(value.getValueMicros(), value.getCurrencyCode());
                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                            adjustAdRevenue.setRevenue((double) (value.getValueMicros() / 1000000.0f), value.getCurrencyCode());
                            Adjust.trackAdRevenue(adjustAdRevenue);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    });
                    isLoading = false;
                    loadTimeAd = new Date().getTime();
                    if (callback != null) {
                        callback.callback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                isLoading = false;
                // The fields were reset just above, so isCanLoadAds in the default load returns
                // true and the request goes out.
                initInterAdsDefault(ac, callback);
            }
        });
    }

    /**
     * Last tier of the medium chain; whether it succeeds or fails, it runs the callback if one was
     * given.
     */
    public static void initInterAdsDefault(Context ac, Callback callback) {
        if (!isCanLoadAds()) {
            if (callback != null) {
                callback.callback();
            }
            return;
        }
        mInterstitialAd = null;
        isLoading = true;
        InterstitialAd.load(ac, INTER_ID_DEFAULT, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                try {
                    InterAdsHandle.mInterstitialAd = interstitialAd;
                    mInterstitialAd.setOnPaidEventListener(value -> {
                        try {
                            App.initROAS(value.getValueMicros(), value.getCurrencyCode());
                            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                            adjustAdRevenue.setRevenue((double) (value.getValueMicros() / 1000000.0f), value.getCurrencyCode());
                            Adjust.trackAdRevenue(adjustAdRevenue);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    });
                    isLoading = false;
                    loadTimeAd = new Date().getTime();
                    if (callback != null) {
                        callback.callback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                isLoading = false;
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * True when nothing is loading or showing and either no ad is held or the held ad is over four
     * hours old. Before the first load the ad is null, so the zero load time is never checked
     * here.
     */
    private static boolean isCanLoadAds() {
        if (isLoading) {
            return false;
        }
        if (isShowing) {
            return false;
        }

        if (mInterstitialAd == null) {
            return true;
        }
        return isAdsOverdue();
    }

    /**
     * Needs a held ad no older than four hours, no load or show in progress, and a flagQC that is
     * not 0.
     */
    private static boolean isCanShowAds() {
        if (isLoading) {
            return false;
        }
        if (isShowing) {
            return false;
        }
        if (flagQC == 0) {
            return false;
        }
        if (mInterstitialAd == null) {
            return false;
        }
        return !isAdsOverdue();
    }

    /**
     * 3,600,000 ms per hour × 4 = 14,400,000 ms. An ad loaded 3 hours ago (10,800,000 ms) is still
     * fresh; one loaded 5 hours ago (18,000,000 ms) is overdue.
     */
    private static boolean isAdsOverdue() {
        long numMilliSecondInAnHour = 3600000;
        long dateDifference = (new Date()).getTime() - loadTimeAd;
        long numMilliSecondsPerHour = numMilliSecondInAnHour * 4;
        return (dateDifference > numMilliSecondsPerHour);
    }

    /**
     * callback must be non-null, since every path invokes it unchecked; it runs immediately for
     * premium (value 1) or ad-free users, when no ad can be shown, or on an exception, and
     * otherwise after the ad closes or fails to show.
     */
    public static void showAdsBreak(Activity activity, Callback callback) {
        try {
            int isPurchased = new Prefs(App.getMyApp()).getPremium();
            boolean isRemoveAds = new Prefs(App.getMyApp()).isRemoveAd();

            if (isPurchased == 1) {
                callback.callback();
                return;
            }
            if (isRemoveAds) {
                callback.callback();
                return;
            }
        } catch (Exception e) {
            // A failed preference read falls through to the normal ad check instead of skipping
            // the ad.
            e.printStackTrace();
        }
        if (isCanShowAds()) {
            try {
                showAdsFull(activity, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback();
            }
        } else {
            callback.callback();
        }
    }

    /**
     * Called only after isCanShowAds passed, so the held ad exists. The content callback must be
     * set before show, or dismissal and failure would never reach the caller.
     */
    private static void showAdsFull(Activity context, Callback callback) {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Failure drops the ad without calling startDelay, so the gate stays open for the
                // next ad.
                mInterstitialAd = null;
                isShowing = false;
                callback.callback();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                isShowing = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // isShowing is cleared before the reload so that isCanLoadAds does not reject it.
                // The pause starts first, and the new high-tier load runs with a null callback
                // while the caller's callback resumes its flow.
                isShowing = false;
                mInterstitialAd = null;
                startDelay();
                InterAdsHandle.initInterAds(context, null);
                callback.callback();
            }
        });
        mInterstitialAd.show(context);
    }

    public static boolean isShowing() {
        return isShowing;
    }

    /** The held interstitial; null until a load succeeds and again after a show or failed load. */
    static InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    /** Stores the ad a load callback received (null on a failed load), as the inline callbacks do. */
    static void setInterstitialAd(InterstitialAd ad) {
        mInterstitialAd = ad;
    }

    /** Ends the in-progress load, so isCanLoadAds lets the next load start. */
    static void clearLoading() {
        isLoading = false;
    }

    /** Records when the held ad was loaded; isAdsOverdue measures its four-hour life from it. */
    static void setLoadTimeAd(long time) {
        // Takes epoch milliseconds on the same clock as new Date().getTime(), which isAdsOverdue
        // subtracts it from.
        loadTimeAd = time;
    }

    /**
     * Sets the gate to 0 and schedules its reset 30,000 ms later on the main thread. A second call
     * within that time cancels the first reset, so the pause counts from the latest call.
     */
    public static void startDelay() {
        flagQC = 0;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 30000);
    }
}
