/*
 * Routes a rewarded ad's full-screen lifecycle into RewardedAds' static flags and into one of two
 * callbacks. On dismissal, RewardedAds.pending chooses between successCallback and
 * failureCallback, while a failure to show calls failureCallback.
 */
package ads2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import functions.Action;
import app.analytics2.AppPrefs;
import session.AppSession;

public final class RewardShowCallback extends FullScreenContentCallback {
    public final Action failureCallback;
    public final Activity activity;
    public final Action successCallback;

    public RewardShowCallback(Action failureCallback, Activity activity, Action successCallback) {
        this.failureCallback = failureCallback;
        this.activity = activity;
        this.successCallback = successCallback;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        Log.e("xxx", "onAdDismissedFullScreenContent: " );
        RewardedAds.showing = false;
        RewardedAds.ad = null;
        // The next rewarded ad starts loading before either callback runs.
        RewardedAds.load(this.activity, null);
        // The value of pending at the moment of dismissal decides which callback runs.
        if (RewardedAds.pending) {
            successCallback.invoke();
            return;
        }
        failureCallback.invoke();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        Log.e("xxx", "onAdFailedToShowFullScreenContent: " );
        RewardedAds.ad = null;
        // This path starts no reload before reporting failure.
        RewardedAds.showing = false;
        failureCallback.invoke();
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        Log.e("xxx", "onAdShowedFullScreenContent: " );
        AppPrefs prefs = AppSession.getPrefs();
        // Counts every shown rewarded ad in stored preferences; apply writes to disk
        // asynchronously.
        int count = AppSession.getPrefs().preferences.getInt("totalRewardCount", 0) + 1;
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putInt("totalRewardCount", count);
        editor.apply();
        RewardedAds.showing = true;
    }
}
