/*
 * Builds, loads and shows adaptive AdMob banners, and reports their revenue and clicks. There are
 * two load paths. initBannerAds puts a fresh AdView into the current activity's container, while
 * initBannerAdsOptimize inflates a detached banner layout and keeps it in the static viewRoot for
 * callers to fetch and attach. Both share one listener flow: success shows the container and
 * starts paid-event tracking, and failure hides it and the loading placeholder.
 * clearBanner(boolean) then toggles that shared root, and isInitBanner stops the optimized path
 * from reloading after a success.
 */
package com.synedor.documentreader.wordoffice.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.Prefs;
import com.briteto.tracking.AppPreferences;
import com.briteto.tracking.TrackingManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

public class BannerAds {

    /**
     * Set true only when the optimized banner loads, and false on its failure or through
     * setInitBanner; while it is true, initBannerAdsOptimize does nothing and the existing
     * viewRoot is reused.
     */
    private static boolean isInitBanner = false;
    /**
     * Detached banner layout shared across activities; it stays null until initBannerAdsOptimize
     * runs.
     */
    private static View viewRoot;

    public static View getBannerRoot() {
        return viewRoot;
    }

    /**
     * Passing false lets the next initBannerAdsOptimize call inflate and load a new banner.
     */
    public static void setInitBanner(boolean init) {
        isInitBanner = init;
    }

    public static final String BANNER_ID_HIGH = "ca-app-pub-0000000000000000/0000000001";
    private static final String BANNER_ID_MEDIUM = "ca-app-pub-0000000000000000/0000000007";
    public static final String BANNER_ID_DEFAULT = "ca-app-pub-0000000000000000/0000000006";
    private static final String BANNER_TEST_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Empties the activity's banner container but leaves the static root and isInitBanner
     * untouched; failures are printed and swallowed.
     */
    public static void clearBanner(Activity activity) {
        try {
            LinearLayout adContainerView = activity.findViewById(R.id.adView_container);
            if (adContainerView != null) {
                adContainerView.removeAllViews();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width with truncation: 1080 px at density 2.75
        // gives 392.7, so 392 dp is requested.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns the same static root as getBannerRoot.
     */
    public static View getViewRoot() {
        return viewRoot;
    }

    /**
     * Looks up the placeholder views inside the given root rather than the activity. A d of true
     * hides the loading label and view_d, and false shows them; a missing view or null root is
     * caught and only printed.
     */
    public static void hideBannerLoading(View viewRoot, boolean d, Activity activity) {
        try {
            TextView textView = viewRoot.findViewById(R.id.tv_loading);
            // Giving the label the adaptive banner height makes the placeholder take at least as
            // much height as the banner will.
            textView.setMinimumHeight(getAdSize(activity).getHeightInPixels(activity));
            if (d) {
                textView.setVisibility(View.GONE);
                viewRoot.findViewById(R.id.view_d).setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                viewRoot.findViewById(R.id.view_d).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reports the paid event revenue to ROAS, Adjust and the tracking preferences.
    private static void trackPaidEvent(AdView adView, AdValue adValue) {
        try {
            App.initROAS(adValue.getValueMicros(), adValue.getCurrencyCode());
            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
            adRevenue.setRevenue((double) (adValue.getValueMicros() / 1000000f), adValue.getCurrencyCode());
            Adjust.trackAdRevenue(adRevenue);
            // Values arrive in micros, so 2,500,000 micros becomes a revenue of 2.5 in the
            // reported currency.
            float revenue = adValue.getValueMicros() / 1000000f;
            // Both running totals grow by the same revenue, and the stored currency is always that
            // of the latest event.
            float adLtv = AppPreferences.getInstance().getAdLtv() + revenue;
            AppPreferences.getInstance().setAdLtv(adLtv);
            AppPreferences.getInstance().setCurrency(adValue.getCurrencyCode());
            float resettableAdLtv = AppPreferences.getInstance().getResettableAdLtv() + revenue;
            AppPreferences.getInstance().setResettableAdLtv(resettableAdLtv);
            // An exception at any step skips the remaining reports, while the steps already done
            // stay applied.
            TrackingManager.logEventAdImpression("banner",
                    adView.getResponseInfo().getMediationAdapterClassName(),
                    adView.getAdUnitId(),
                    AppPreferences.getInstance().getNameScreen(),
                    adValue.getValueMicros() / 1000000f
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void initBannerAds(Activity activity) {
        try {
            AdView mAdView = new AdView(activity);
            mAdView.setAdSize(getAdSize(activity));
            mAdView.setAdUnitId(BANNER_ID_DEFAULT);
            LinearLayout adContainerView = activity.findViewById(R.id.adView_container);
            // Without the container no request is made, and the newly created AdView is dropped.
            if (adContainerView == null) return;
            // Removing old views first keeps a single banner in the container on repeated calls.
            adContainerView.removeAllViews();
            adContainerView.addView(mAdView);
            mAdView.loadAd(getAdRequest());

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The paid listener is attached only after a successful load, so revenue
                    // tracking starts with the first loaded ad.
                    mAdView.setOnPaidEventListener(adValue -> {
                        trackPaidEvent(mAdView, adValue);
                    });
                    adContainerView.setVisibility(View.VISIBLE);
                    // Success keeps the loading label and view_d visible; only failure hides them.
                    hideBannerLoading(activity, false);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Failure collapses the container and hides the placeholder, so no empty space
                    // is left.
                    adContainerView.setVisibility(View.GONE);
                    hideBannerLoading(activity, true);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    // Click reports read the mediation adapter and screen name at click time.
                    TrackingManager.logEventAdClick("banner",
                            mAdView.getResponseInfo().getMediationAdapterClassName(),
                            mAdView.getAdUnitId(),
                            AppPreferences.getInstance().getNameScreen()
                    );
                }

            });
            // Shows the placeholder right away while the request is pending.
            hideBannerLoading(activity, false);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    public static void initBannerAdsOptimize(Activity activity) {
        if (!isInitBanner) {

            try {
                // Inflating with a null parent leaves the layout detached; it appears only after a
                // caller adds getBannerRoot() to a parent.
                Context appContext = activity.getApplicationContext();
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                viewRoot = LayoutInflater.from(appContext).inflate(R.layout.banner_ads, null);
                AdView mAdView = new AdView(appContext);
                mAdView.setAdSize(getAdSize(activity));
                mAdView.setAdUnitId(BANNER_ID_DEFAULT);
                LinearLayout adContainerView = viewRoot.findViewById(R.id.adView_container);
                if (adContainerView == null) return;
                adContainerView.removeAllViews();
                adContainerView.addView(mAdView);
                mAdView.loadAd(getAdRequest());

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Marking success here makes later calls return early and reuse this root.
                        isInitBanner = true;
                        mAdView.setOnPaidEventListener(adValue -> {
                            trackPaidEvent(mAdView, adValue);
                        });
                        adContainerView.setVisibility(View.VISIBLE);
                        hideBannerLoading(viewRoot, false, activityRef.get());
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Resetting on failure lets the next call retry with a freshly inflated
                        // layout.
                        isInitBanner = false;
                        adContainerView.setVisibility(View.GONE);
                        hideBannerLoading(viewRoot, true, activityRef.get());
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        TrackingManager.logEventAdClick("banner",
                                mAdView.getResponseInfo().getMediationAdapterClassName(),
                                mAdView.getAdUnitId(),
                                AppPreferences.getInstance().getNameScreen()
                        );
                    }

                });
                hideBannerLoading(viewRoot, false, activity);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }


    }

    /**
     * Sets the shared root's visibility. A premium value of 1 or the remove-ad flag hides it
     * whatever isShow says, checked in that order; otherwise isShow decides. With a null root
     * nothing changes.
     */
    public static void clearBanner(boolean isShow) {
        int idPremium = new Prefs(App.getMyApp()).getPremium();
        boolean removeAd = new Prefs(App.getMyApp()).isRemoveAd();
        if (idPremium == 1) {
            if (viewRoot != null) {
                viewRoot.setVisibility(View.GONE);
            }
            return;
        }
        if (removeAd) {
            if (viewRoot != null) {
                viewRoot.setVisibility(View.GONE);
            }
            return;
        }
        try {
            if (viewRoot != null) {
                if (isShow) {
                    viewRoot.setVisibility(View.VISIBLE);
                } else {
                    viewRoot.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Activity-based version of the placeholder toggle, used by initBannerAds, with the same
     * meaning for d.
     */
    public static void hideBannerLoading(Activity activity, boolean d) {
        try {
            TextView textView = activity.findViewById(R.id.tv_loading);
            textView.setMinimumHeight(getAdSize(activity).getHeightInPixels(activity));
            if (d) {
                textView.setVisibility(View.GONE);
                activity.findViewById(R.id.view_d).setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.view_d).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
