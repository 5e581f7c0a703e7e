// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.sdk;

/** Loads ads; here every request ends at once with {@link AppLovinErrorCodes#NO_FILL}. */
public final class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        if (listener != null) {
            listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
        }
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        if (listener != null) {
            listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
        }
    }
}
