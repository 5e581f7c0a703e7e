/*
 * Loads AdMob native ads and renders them into a FrameLayout. loadNative first asks shouldHideAds,
 * which reads the Premium and RemoveAd preferences, and passes null to the callback at once when
 * ads are off. Otherwise it builds an AdLoader that sends successes to DispatchingCallback and
 * failures to NativeAdFailureListener, and both are given the caller's callback. showNative
 * inflates the medium native layout, fills its NativeAdView through populateNativeView and
 * replaces the container's children with it.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import chrome.DispatchingCallback;

/** Loads and displays Google AdMob native ads. */
public abstract class NativeAds {

    /**
     * Returns true for Premium 1 or RemoveAd true in the preferences file named after the app. Any
     * exception while reading yields false, so ads stay on.
     */
    public static boolean shouldHideAds() {
        try {
            Context context = App.context;
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.app_name), Context.MODE_PRIVATE);
            sharedPref.edit();
            int premium = sharedPref.getInt("Premium", 0);
            return premium == 1 || sharedPref.getBoolean("RemoveAd", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void loadNative(Activity activity, String id, final NativeAdCallback callback) {
        if (shouldHideAds()) {
            callback.onNativeAdLoaded(null);
            return;
        }
        // Places AdChoices at the top right and requests landscape media. The id is used as the ad
        // unit and is also handed to DispatchingCallback.
        AdLoader adLoader = new AdLoader.Builder(activity, id)
                .forNativeAd(new DispatchingCallback(activity, callback, id, 12))
                .withAdListener(new NativeAdFailureListener(callback, 0))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void showNative(Activity activity , NativeAd unifiedNativeAd , FrameLayout frameLayout) {
        // A null ad or container returns without changes, so any earlier content stays in place.
        if (unifiedNativeAd == null || frameLayout == null) return;
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.ads_native_medium_file , frameLayout , false);
            populateNativeView(unifiedNativeAd, (NativeAdView) view.findViewById(R.id.uniform));
            // Old children are removed only after the new view is built. If inflating or
            // populating throws, the previous content stays and the exception is printed.
            frameLayout.removeAllViews();
            frameLayout.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts and dereferences each asset view and the video controller directly, so the layout must
     * contain all five views: TextView headline and body, Button call to action, ImageView icon
     * and a MediaView. If one is missing or of another type, the call throws, and showNative
     * catches it.
     */
    public static void populateNativeView(NativeAd nativeAd, NativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.tvActionBtnTitle));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space, while a missing icon below uses GONE and gives its
            // space up.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Attach the native ad to the populated view.
        adView.setNativeAd(nativeAd);
        // Get the video controller for the ad.
        final VideoController vc = nativeAd.getMediaContent().getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new PlaceholderVideoCallback());
        }
    }
}
