// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which is not rebuilt here: no network,
// no native ad ever loads.
package com.applovin.mediation.nativeAds;

/** A loaded MAX native ad (title, body, media...); none is ever made here. */
public abstract class MaxNativeAd {
}
