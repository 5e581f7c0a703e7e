// Stand-in for the AppLovin MAX adapter's banner listener
// (com.applovin.mediation.adapters.AppLovinAdapterAdViewListener). Banners never fill in this build.
package com.applovin.mediation.adapters;

import com.applovin.sdk.AppLovinAd;

/** Banner listener of the AppLovin adapter; the deferred "ad loaded" step the app posts for it. */
public final class AppLovinAdapterAdViewListener {
    /** Reports a loaded banner; no banner ever loads, so there is nothing to report. */
    public static void a(AppLovinAdapterAdViewListener listener, AppLovinAd ad) {
    }
}
