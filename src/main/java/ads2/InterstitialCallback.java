/*
 * Tracks one displayed InterstitialAds ad. On show it marks the class as showing and increments
 * the persisted totalInterCount. On dismissal it records the time on screen under adKey, clears
 * the ad, pauses the class for 30 seconds, starts the next load and then releases the caller. A
 * failed show clears the ad and releases the caller without reloading.
 */
package ads2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.analytics2.AppPrefs;
import app.analytics2.AnalyticsLogger;
import session.AppSession;

public final class InterstitialCallback extends FullScreenContentCallback {
    public final AdLoadedCallback callback;
    public final String adKey;
    public final Activity activity;
    public final String placement;
    /**
     * Set when the ad appears; dismissal stores the current time minus this value. For example, an
     * ad shown at 1000 and dismissed at 6500 gives 5500 ms.
     */
    public long shownAt = 0;

    public InterstitialCallback(AdLoadedCallback callback, String adKey, Activity activity, String placement) {
        this.callback = callback;
        this.adKey = adKey;
        this.activity = activity;
        this.placement = placement;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        InterstitialAds.showing = true;
        shownAt = System.currentTimeMillis();
        AppPrefs appPrefs = AppSession.getInstance();
        // The count is read and written through the same preferences of the session object, and
        // apply saves it asynchronously.
        int count = AppSession.getInstance().preferences.getInt("totalInterCount", 0) + 1;
        SharedPreferences.Editor editor = appPrefs.preferences.edit();
        editor.putInt("totalInterCount", count);
        editor.apply();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        super.onAdFailedToShowFullScreenContent(error);
        InterstitialAds.ad = null;
        InterstitialAds.showing = false;
        callback.onComplete();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AnalyticsLogger.eventMap.put(adKey, System.currentTimeMillis() - shownAt);
        InterstitialAds.showing = false;
        // The ad is cleared before load, so load does not return early on an ad that is still
        // fresh.
        InterstitialAds.ad = null;
        InterstitialAds.enabled = 0;
        InterstitialAds.handler.removeCallbacks(InterstitialAds.reloadTask);
        InterstitialAds.handler.postDelayed(InterstitialAds.reloadTask, 30000);
        InterstitialAds.load(activity, null);
        callback.onComplete();
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        try {
            // Any exception while collecting the adapter name or unit id is printed and ignored.
            // The logged screen name gets an underscore and the placement appended.
            AnalyticsLogger.logAdClick("inter",
                    InterstitialAds.ad.getResponseInfo().getMediationAdapterClassName(), InterstitialAds.ad.getAdUnitId(), AppSession.getInstance().getScreenName()+"_"+placement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
