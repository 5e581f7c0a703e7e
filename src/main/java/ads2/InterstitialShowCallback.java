/*
 * Reacts to an interstitial's full-screen lifecycle by updating InterstitialAds' static flags and
 * handing control back through closeListener after dismissal or a failure to show. Showing records
 * the start time and increments a stored counter. Dismissal records how long the ad stayed up and
 * queues the next load.
 */
package ads2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import functions.Action;
import app.analytics2.AnalyticsLogger;
import app.analytics2.AppPrefs;
import session.AppSession;

public final class InterstitialShowCallback extends FullScreenContentCallback {
    public final Action closeListener;
    public final String placement;
    public final Activity activity;
    public long shownTime = 0L;

    public InterstitialShowCallback(Action closeListener, String placement, Activity activity) {
        this.closeListener = closeListener;
        this.placement = placement;
        this.activity = activity;
    }

    @Override
    public final void onAdClicked() {
        super.onAdClicked();
        try {
            // If InterstitialAds.ad is already null, the resulting exception is caught and the
            // click goes unlogged.
            AnalyticsLogger.logAdClick("inter", InterstitialAds.ad.getResponseInfo().getMediationAdapterClassName(), InterstitialAds.ad.getAdUnitId(), AppSession.getPrefs().getNameScreen());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Stores the on-screen duration in milliseconds under the placement key; for example,
        // shown at 1000 and dismissed at 6500 gives 5500. shownTime is still 0 if
        // onAdShowedFullScreenContent never ran.
        AnalyticsLogger.eventMap.put(placement, System.currentTimeMillis() - shownTime);
        InterstitialAds.showing = false;
        InterstitialAds.ad = null;
        InterstitialAds.enabled = 0;
        // Removing before posting leaves a single pending reloadTask, due 30 seconds after this
        // dismissal.
        InterstitialAds.handler.removeCallbacks(InterstitialAds.reloadTask);
        InterstitialAds.handler.postDelayed(InterstitialAds.reloadTask, 30000L);
        InterstitialAds.load(this.activity, null);
        // closeListener runs last, after the state is reset and the next load has started.
        this.closeListener.invoke();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        // This path starts no reload, unlike dismissal.
        super.onAdFailedToShowFullScreenContent(adError);
        InterstitialAds.ad = null;
        InterstitialAds.showing = false;
        this.closeListener.invoke();
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        InterstitialAds.showing = true;
        shownTime = System.currentTimeMillis();
        AppPrefs prefs = AppSession.getPrefs();
        // The count is read, incremented and written back with apply, so the write to disk happens
        // asynchronously.
        int count = AppSession.getPrefs().preferences.getInt("totalInterCount", 0) + 1;
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putInt("totalInterCount", count);
        editor.apply();
    }
}
