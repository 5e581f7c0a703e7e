// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.sdk;

/** Error codes handed to {@link AppLovinAdLoadListener#failedToReceiveAd}. */
public final class AppLovinErrorCodes {
    /** No ad is available for the request. */
    public static final int NO_FILL = 204;

    private AppLovinErrorCodes() {
    }
}
