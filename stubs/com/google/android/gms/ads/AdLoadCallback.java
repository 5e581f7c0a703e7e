// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

/** Answer to a full-screen ad load: the ad, or an error. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
