/*
 * Decides whether banner ads appear, and builds adaptive banners into the current screen's
 * adView_container layout. Each public method except getAdaptiveSize and getBannerAdUnitId first
 * reads the Premium int and the RemoveAd boolean from the preferences file named by the app_name
 * string. If Premium is 1 or RemoveAd is true, the method hides the shared bannerView instead of
 * showing or loading anything. loadBanner and loadFragmentBanner create a fresh AdView sized by
 * getAdaptiveSize and replace the container's children with it. They then start the request and
 * call setLoadingState so the placeholder is visible meanwhile.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ads3.BannerAdListener;
import app.scan.ui.BaseScannerActivity;
import app.widget.ViewDragUtils;

public abstract class AdBannerHelper {

    /**
     * Shared across screens and never assigned in this class, so it may be null; every method here
     * checks it for null before changing its visibility.
     */
    public static View bannerView;

    public static boolean bannerInitialized = false;

    /**
     * Premium takes precedence over RemoveAd, and either one forces GONE whatever show says. Only
     * with both off does show choose VISIBLE or GONE; for example, Premium 0, RemoveAd false and
     * show false give GONE.
     */
    public static void applyBannerVisibility(boolean show) {
        Context context = App.instance;
        String moreApps = context.getString(R.string.app_name);
        SharedPreferences preferences = context.getSharedPreferences(moreApps, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Context context2 = App.instance;
        String moreApps2 = context2.getString(R.string.app_name);
        SharedPreferences preferences2 = context2.getSharedPreferences(moreApps2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences2.edit();

        int premium = preferences.getInt("Premium", 0);
        boolean removeAd = preferences2.getBoolean("RemoveAd", false);
        if (premium == 1) {

            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }

        } else {
            if (removeAd) {


                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }

            } else {
                try {
                    if (bannerView != null) {
                        if (show) {
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            bannerView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The anchored adaptive size needs the width in density-independent pixels, so the pixel width
     * is divided by density and truncated; for example, 1080 px at density 2.75 gives 392.7,
     * passed as 392.
     */
    public static AdSize getAdaptiveSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
    /**
     * Matching is case-insensitive on a single letter, so "B" and "b" both give the B unit id; any
     * value other than a to d falls through to the default id.
     */
    public static String getBannerAdUnitId() {
        String abDebugBanner = ViewDragUtils.getPreferenceString(App.instance, "banner_reader_variant");
        if (abDebugBanner.equalsIgnoreCase("a")) {
            return "YOUR_BANNER_AD_UNIT_ID_A";
        } else if (abDebugBanner.equalsIgnoreCase("b")) {
            return "YOUR_BANNER_AD_UNIT_ID_B";
        } else if (abDebugBanner.equalsIgnoreCase("c")) {
            return "YOUR_BANNER_AD_UNIT_ID_C";
        } else if (abDebugBanner.equalsIgnoreCase("d")) {
            return "YOUR_BANNER_AD_UNIT_ID_D";
        }
        return "YOUR_BANNER_AD_UNIT_ID_DEFAULT";
    }

    /**
     * Runs both blocks in order against the activity's views. Any exception, such as a missing
     * view_d making findViewById return null, is caught and printed, and changes already made stay
     * in place.
     */
    public static void setLoadingState(Activity activity, boolean isLoaded) {

        try {
            TextView loading = activity.findViewById(R.id.tv_loading);
            if (loading != null) {
                // The placeholder's minimum height is set to the adaptive banner's height in
                // pixels, so the layout reserves the banner's space before the ad arrives.
                loading.setMinimumHeight(getAdaptiveSize(activity).getHeightInPixels(activity));
                if (isLoaded) {
                    loading.setVisibility(View.GONE);
                    activity.findViewById(R.id.view_d).setVisibility(View.GONE);
                } else {
                    loading.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.view_d).setVisibility(View.VISIBLE);
                }


            }


            // This block runs after the tv_loading one, so when both views exist and isLoaded is
            // true, view_d ends up VISIBLE here even though the first block hid it.
            ViewGroup shimmerViewContainer = activity.findViewById(R.id.shimmer_layout);
            if (shimmerViewContainer != null) {

                if (isLoaded) {
                    shimmerViewContainer.setVisibility(View.GONE);
                    activity.findViewById(R.id.view_d).setVisibility(View.VISIBLE);
                } else {
                    shimmerViewContainer.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.view_d).setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same toggling as the first block of setLoadingState, but searches inside the given
     * view while the banner height still comes from the activity. tv_loading is not null-checked,
     * so a view without it throws, the catch prints the error and nothing changes.
     */
    public static void setLoadingStateForView(View view, boolean isLoaded, BaseScannerActivity activity) {

        try {
            TextView loading = view.findViewById(R.id.tv_loading);

            loading.setMinimumHeight(getAdaptiveSize(activity).getHeightInPixels(activity));
            if (isLoaded) {
                loading.setVisibility(View.GONE);
                view.findViewById(R.id.view_d).setVisibility(View.GONE);
            } else {
                loading.setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_d).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name argument is used directly as the ad unit id. The request is made only when
     * adViewContainer is found; otherwise the new AdView is created and dropped without loading.
     */
    public static void loadBanner(Activity activity, String name) {

        try {
            Context context = App.instance;
            String moreApps = context.getString(R.string.app_name);
            SharedPreferences preferences = context.getSharedPreferences(moreApps, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            Context context2 = App.instance;
            String moreApps2 = context2.getString(R.string.app_name);
            SharedPreferences preferences2 = context2.getSharedPreferences(moreApps2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = preferences2.edit();

            int premium = preferences.getInt("Premium", 0);
            boolean removeAd = preferences2.getBoolean("RemoveAd", false);
            if (premium == 1) {

                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }

            } else {
                if (removeAd) {


                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }

                } else {
                    AdView adView = new AdView(activity);

                    adView.setAdSize(getAdaptiveSize(activity));

                    adView.setAdUnitId(name);
                    LinearLayout adViewContainer = activity.findViewById(R.id.adView_container);
                    if (adViewContainer != null) {
                        // Clearing the container's children first keeps a single banner in it when
                        // this runs again on the same screen.
                        adViewContainer.removeAllViews();

                        adViewContainer.addView(adView);


                        AdRequest adRequest = new AdRequest.Builder().build();

                        adView.loadAd(adRequest);
                        // The listener gets mode 2 here, while loadFragmentBanner passes 1 with
                        // the same kind of container and view.
                        adView.setAdListener(new BannerAdListener(adView, adViewContainer, activity, 2));


                        // Shows the loading placeholder (isLoaded false) right after the request
                        // starts.
                        setLoadingState(activity, false);
                    }
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadBanner, except that the unit id comes from getBannerAdUnitId and the
     * listener receives mode 1.
     */
    public static void loadFragmentBanner(FragmentActivity fragment) {

        try {
            Context context = App.instance;
            String moreApps = context.getString(R.string.app_name);
            SharedPreferences preferences = context.getSharedPreferences(moreApps, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            Context context2 = App.instance;
            String moreApps2 = context2.getString(R.string.app_name);
            SharedPreferences preferences2 = context2.getSharedPreferences(moreApps2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = preferences2.edit();

            int premium = preferences.getInt("Premium", 0);
            boolean removeAd = preferences2.getBoolean("RemoveAd", false);
            if (premium == 1) {

                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }

            } else {
                if (removeAd) {


                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }

                } else {
                    AdView adView = new AdView(fragment);

                    adView.setAdSize(getAdaptiveSize(fragment));

                    adView.setAdUnitId(getBannerAdUnitId());
                    LinearLayout adViewContainer = fragment.findViewById(R.id.adView_container);
                    if (adViewContainer != null) {
                        adViewContainer.removeAllViews();

                        adViewContainer.addView(adView);


                        AdRequest adRequest = new AdRequest.Builder().build();

                        adView.loadAd(adRequest);
                        adView.setAdListener(new BannerAdListener(adView, adViewContainer, fragment, 1));


                        setLoadingState(fragment, false);
                    }
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }
}
