// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.nativeAd, obfuscated b): the
// native ad loader. Loads never fill in this build, so it never has an ad to deliver.
package com.applovin.impl.sdk.nativeAd;

/** Native ad loader; the deferred delivery step the app posts for it. */
public final class b_2 {
    /** Delivers a loaded native ad to its listener; no ad ever loads, so nothing is delivered. */
    public static void e(b_2 loader, AppLovinNativeAdImpl ad) {
    }
}
