// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.sdk;

/** Told when an ad is clicked. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
