/*
 * Loads and shows one full-screen interstitial ad at a time, kept in static fields that every
 * caller shares. Each load method checks isCanLoadAds, drops the held ad, marks loading and
 * requests an ad from the Google Mobile Ads SDK. On success it stores the ad and its load time,
 * attaches a listener that reports paid revenue to App and Adjust, then runs the callback; the
 * medium tier falls back to the default tier on failure. showAdsBreak skips ads for premium or
 * ad-free users, otherwise shows the held ad if it is ready, and on dismissal starts a 30-second
 * pause and loads the next ad.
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

public class InterAds {

    private static final String INTER_TEST_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String INTER_ID_HIGH = "YOUR_INTER_ID_HIGH";

    private static final String INTER_ID_MEDIUM = "YOUR_INTER_ID_MEDIUM";

    private static final String INTER_ID_DEFAULT = "YOUR_INTER_ID_DEFAULT";
    /**
     * The one ad waiting to be shown; null before the first successful load, after a failed load
     * or show, and after dismissal.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * True from the start of a load until its success or failure handler runs; it blocks new loads
     * and shows so requests never overlap.
     */
    private static boolean isLoading;
    /**
     * Set true only when the SDK reports the ad on screen, and false again on dismissal or show
     * failure.
     */
    private static boolean isShowing;
    /**
     * Epoch milliseconds of the last successful load; isAdsOverdue measures the ad's age from it.
     */
    private static long loadTimeAd;
    /**
     * Show gate: 1 allows showing and 0 blocks it during the pause that startDelay starts.
     */
    public static int flagQC = 1;
    /**
     * Bound to the main looper, so the gate reset runs on the UI thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reopens the show gate; a single shared instance lets startDelay remove a pending post before
     * posting again.
     */
    private final static Runnable runnable = () -> flagQC = 1;

    /**
     * Loads from the high-tier unit that AdsUtil.getInterHigh returns, with no fallback tier. The
     * callback may be null; it runs at once when a load is not allowed, or from the success or
     * failure handler.
     */
    public static void initInterAds(Context ac, Callback callback) {
        if (!isCanLoadAds()) {
            if (callback != null) {
                callback.callback();
            }
            return;
        }
        // The stale ad is dropped before loading, so a failed load leaves nothing that
        // isCanShowAds would accept.
        mInterstitialAd = null;
        isLoading = true;
        String idH= AdsUtil.getInterHigh();
        InterstitialAd.load(ac, idH, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                InterAds.mInterstitialAd = interstitialAd;
                mInterstitialAd.setOnPaidEventListener(value -> {
                    try {
                        App.initROAS(value.getValueMicros(), value.getCurrencyCode());
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                        // Turns micro-units into whole currency units: 2,500,000 micros becomes
                        // 2.5.
                        adjustAdRevenue.setRevenue((double)(value.getValueMicros() / 1000000.0f), value.getCurrencyCode());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                isLoading = false;
                // Starts the four-hour validity window that isAdsOverdue checks.
                loadTimeAd = new Date().getTime();
                if (callback != null) {
                    callback.callback();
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
     * Loads the medium-tier unit; on failure it chains to initInterAdsDefault with the same
     * context and callback, so the caller hears back only after the default attempt ends.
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
                InterAds.mInterstitialAd = interstitialAd;
                mInterstitialAd.setOnPaidEventListener(value -> {
                    try {
                        App.initROAS(value.getValueMicros(), value.getCurrencyCode());
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                        adjustAdRevenue.setRevenue((double)(value.getValueMicros() / 1000000.0f), value.getCurrencyCode());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                isLoading = false;
                loadTimeAd = new Date().getTime();
                if (callback != null) {
                    callback.callback();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                isLoading = false;
                // isLoading and the ad were cleared just above, so the default load's isCanLoadAds
                // check passes instead of returning early.
                initInterAdsDefault(ac, callback);
            }
        });
    }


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
                InterAds.mInterstitialAd = interstitialAd;
                mInterstitialAd.setOnPaidEventListener(value -> {
                    try {
                        App.initROAS(value.getValueMicros(), value.getCurrencyCode());
                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
                        adjustAdRevenue.setRevenue((double)(value.getValueMicros() / 1000000.0f), value.getCurrencyCode());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                isLoading = false;
                loadTimeAd = new Date().getTime();
                if (callback != null) {
                    callback.callback();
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
     * A load may start only when none is running, no ad is on screen, and either no ad is held or
     * the held one is older than four hours. Example: a held ad loaded five hours ago gives true,
     * so it gets replaced.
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
     * The age test is the reverse of isCanLoadAds: showing needs a held ad that is not overdue,
     * with no load or show running and the pause gate open.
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
     * Four hours is 3,600,000 × 4 = 14,400,000 ms. An ad loaded 14,500,000 ms ago is overdue, but
     * one loaded exactly 14,400,000 ms ago is not, since the test is strictly greater.
     */
    private static boolean isAdsOverdue() {
        long numMilliSecondInAnHour = 3600000;
        long dateDifference = (new Date()).getTime() - loadTimeAd;
        long numMilliSecondsPerHour = numMilliSecondInAnHour * 4;
        return (dateDifference > numMilliSecondsPerHour);
    }


    /**
     * Runs callback when the break is over, whether or not an ad appeared, so the caller continues
     * its flow from there; callback is invoked without a null check. A premium value of 1 or the
     * remove-ads flag skips the ad.
     */
    public static void showAdsBreak(Activity activity, Callback callback) {
        try {
            int isPurchased = new Prefs(App.getMyApp()).getPremium();
            boolean isRemoveAds=new Prefs(App.getMyApp()).isRemoveAd();
            if (isPurchased == 1) {
                callback.callback();
                return;
            }
            if(isRemoveAds){
                callback.callback();
                return;
            }
        } catch (Exception e) {
            // If reading the preferences throws, the user is treated as neither premium nor
            // ad-free and the ad path continues.
            e.printStackTrace();
        }
        if (isCanShowAds()) {
            try {
                showAdsFull(activity, callback);
            } catch (Exception e) {
                // An exception while attaching or showing still runs callback, so the caller is
                // not left waiting.
                e.printStackTrace();
                callback.callback();
            }
        } else {
            callback.callback();
        }
    }

    /**
     * Precondition: isCanShowAds returned true, so mInterstitialAd is non-null. The content
     * callback is attached before show so that every outcome reaches callback.
     */
    private static void showAdsFull(Activity context, Callback callback) {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A failed show discards the ad and resumes the caller without starting the pause.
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
                // Order matters: isShowing is cleared before initInterAds, so isCanLoadAds lets
                // the reload start. The reload gets a null callback, so only the caller's callback
                // runs here.
                isShowing = false;
                mInterstitialAd = null;
                startDelay();
                InterAds.initInterAds(context, null);
                callback.callback();
            }
        });
        mInterstitialAd.show(context);
    }

    public static boolean isShowing() {
        return isShowing;
    }

    /**
     * Closes the show gate for 30,000 ms, which is 30 seconds. Calling it again removes the
     * pending reset and restarts the full 30 seconds.
     */
    public static void startDelay() {
        flagQC = 0;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 30000);
    }
}
