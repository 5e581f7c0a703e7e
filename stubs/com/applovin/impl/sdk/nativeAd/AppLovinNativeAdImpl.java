// Stand-in for the AppLovin SDK's native ad (com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl).
// No native ad is ever loaded in this build.
package com.applovin.impl.sdk.nativeAd;

/** A loaded AppLovin native ad; type only. */
public final class AppLovinNativeAdImpl {
}
