/*
 * Receives the result of an app-open load started by AppOpenAds.load. On success it stores the ad,
 * its load time and a paid-event listener; on failure it clears the ad. Both cases log an event
 * and release the queued callers through notifyPending.
 */
package ads2;

import android.util.Log;

import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.analytics.CallbackDispatcher;

import java.util.Date;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    @Override
    public void onAdLoaded(AppOpenAd adx) {
        super.onAdLoaded(adx);
        AppOpenAds.appOpenAd = adx;
        adx.setOnPaidEventListener(new CallbackDispatcher(18));
        AppOpenAds.loadedAt = new Date().getTime();
        Log.d("OpenAds", "App-open ad loaded");
        App.logEvent("load_aoa_success");
        AppOpenAds.notifyPending();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        AppOpenAds.appOpenAd = null;
        App.logEvent("load_aoa_failed_" + error.getCode());
        AppOpenAds.notifyPending();
    }
}
