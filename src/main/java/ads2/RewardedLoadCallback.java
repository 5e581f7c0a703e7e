/*
 * Writes rewarded-ad load results into RewardedAds' static fields: the ad or null, a cleared
 * loading flag and, on success, the load time in epoch milliseconds. The optional completion
 * callback runs after either outcome.
 */
package ads2;

import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

import app.analytics.CallbackDispatcher;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final AdLoadedCallback callback;

    public RewardedLoadCallback(AdLoadedCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // The error code becomes part of the event name and is logged before the state is cleared.
        App.logEvent("load_reward_failed_" + loadAdError.getCode());
        RewardedAds.ad = null;
        RewardedAds.loading = false;
        AdLoadedCallback completionCallback = this.callback;
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);
        RewardedAds.ad = rewardedAd;
        // Paid events from this ad go to a CallbackDispatcher built with 19.
        rewardedAd.setOnPaidEventListener(new CallbackDispatcher(19));
        App.logEvent("load_reward_success");
        RewardedAds.loading = false;
        RewardedAds.loadedAt = new Date().getTime();
        AdLoadedCallback completionCallback = this.callback;
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
    }
}
