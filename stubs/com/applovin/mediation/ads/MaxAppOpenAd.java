// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which is not rebuilt here: no network,
// every ad load reports "no fill".
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/** An app-open ad of one ad unit; here it never fills. */
public class MaxAppOpenAd {
    /** MAX's "no fill" code. */
    public static final int NO_FILL = 204;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final MaxError NO_FILL_ERROR = new MaxError() {
        @Override
        public int getCode() {
            return NO_FILL;
        }

        @Override
        public String getMessage() {
            return "No Fill";
        }
    };

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Who hears this ad's load and show events. */
    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad: the listener hears onAdLoadFailed with "no fill", on the main thread. */
    public void loadAd() {
        final MaxAdListener target = listener;
        if (target == null) return;
        MAIN.post(() -> target.onAdLoadFailed(adUnitId, NO_FILL_ERROR));
    }
}
