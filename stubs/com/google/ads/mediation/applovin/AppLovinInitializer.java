// Stand-in for the Google Mobile Ads AppLovin mediation adapter (com.google.ads.mediation.applovin,
// obfuscated names as the app calls them), which is not rebuilt here: no ad ever loads.
package com.google.ads.mediation.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Hands out the AppLovin SDK instance, one per process. */
public final class AppLovinInitializer {
    private static AppLovinSdk sdk;

    /** The SDK instance for this app. */
    public synchronized AppLovinSdk b(Context context) {
        if (sdk == null) {
            sdk = new AppLovinSdk();
        }
        return sdk;
    }
}
