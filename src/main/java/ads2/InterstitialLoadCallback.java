/*
 * Receives interstitial load results and writes them into static state: mode 0 updates
 * InterstitialAds and any other mode updates HandleInterstitialAds. On success and on failure it
 * clears the loading flag, stores the ad or null, calls the optional completion callback and logs
 * an event. Because onComplete runs for both outcomes, only the stored ad field, null after a
 * failure, tells which one occurred.
 */
package ads2;

import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

import app.analytics.CallbackDispatcher;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final int mode;
    public final AdLoadedCallback callback;

    public InterstitialLoadCallback(AdLoadedCallback callback, int i) {
        this.mode = i;
        this.callback = callback;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        switch (this.mode) {
            case 0:
                super.onAdFailedToLoad(loadAdError);
                InterstitialAds.ad = null;
                InterstitialAds.loading = false;
                AdLoadedCallback completionCallback = this.callback;
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                // The error code is appended to the event name; for example, code 3 logs
                // load_inter_failed_3.
                App.logEvent("load_inter_failed_" + loadAdError.getCode());
                return;
            default:
                super.onAdFailedToLoad(loadAdError);
                HandleInterstitialAds.ad = null;
                HandleInterstitialAds.loading = false;
                AdLoadedCallback completionCallback2 = this.callback;
                if (completionCallback2 != null) {
                    completionCallback2.onComplete();
                }
                App.logEvent("load_inter_handle_failed_" + loadAdError.getCode());
        }
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        switch (this.mode) {
            case 0:
                super.onAdLoaded(interstitialAd);
                InterstitialAds.ad = interstitialAd;
                // Paid events from this ad go to a CallbackDispatcher built with 14; the other
                // path uses 16.
                interstitialAd.setOnPaidEventListener(new CallbackDispatcher(14));
                // Mode 0 logs success before clearing loading and calling back, so a later
                // exception does not lose the event.
                App.logEvent("load_inter_success");
                InterstitialAds.loading = false;
                // The load time is stored as epoch milliseconds.
                InterstitialAds.loadedAt = new Date().getTime();
                AdLoadedCallback completionCallback = this.callback;
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                return;
            default:
                super.onAdLoaded(interstitialAd);
                // Unlike mode 0, this path wraps its updates in a try and logs success only after
                // the callback returns, so an exception in the callback skips that event.
                try {
                    HandleInterstitialAds.ad = interstitialAd;
                    interstitialAd.setOnPaidEventListener(new CallbackDispatcher(16));
                    HandleInterstitialAds.loading = false;
                    HandleInterstitialAds.loadedAt = new Date().getTime();
                    AdLoadedCallback completionCallback2 = this.callback;
                    if (completionCallback2 != null) {
                        completionCallback2.onComplete();
                    }
                    App.logEvent("load_inter_handle_success");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }
}
