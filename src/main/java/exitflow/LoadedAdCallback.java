package exitflow;

import android.app.Activity;

import ads2.AdLoadedCallback;
import ads2.HandleInterstitialAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import launch.LaunchUtils;

/**
 * Told when the "handle" interstitial (the ad for documents opened from another app) has finished
 * loading. If an ad is ready and the activity is still up, the ad is shown and the exit action
 * runs when it closes or fails to show; otherwise the exit action runs at once, so leaving the
 * reader never waits on an ad.
 */
public final class LoadedAdCallback implements AdLoadedCallback {
    public final Activity activity;
    /** What leaving the reader does once the ad is over. */
    public final Runnable action;

    public LoadedAdCallback(Activity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onComplete() {
        InterstitialAd ad = HandleInterstitialAds.ad;
        if (!HandleInterstitialAds.isReady() || !LaunchUtils.isActive(activity)) {
            action.run();
            return;
        }
        // an interstitial is shown once: the next exit loads a fresh one
        HandleInterstitialAds.ad = null;
        HandleInterstitialAds.showing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                HandleInterstitialAds.showing = false;
                action.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                HandleInterstitialAds.showing = false;
                action.run();
            }
        });
        ad.show(activity);
    }
}
