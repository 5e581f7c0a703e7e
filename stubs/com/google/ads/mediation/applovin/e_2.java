// Stand-in for the Google Mobile Ads AppLovin mediation adapter (com.google.ads.mediation.applovin,
// obfuscated names as the app calls them), which is not rebuilt here: no ad ever loads.
package com.google.ads.mediation.applovin;

/** Told when the AppLovin SDK has finished initializing, so ad requests can be made. */
public interface e_2 {
    void onInitializeSuccess();
}
