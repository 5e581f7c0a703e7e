// Stand-in for the AppLovin mediation adapter's initializer listener (com.google.ads.mediation.applovin),
// which is not rebuilt here.
package com.google.ads.mediation.applovin;

/** Told when the AppLovin SDK has initialized, so the waiting ad can load. */
public interface e_2 {
    void onInitializeSuccess();
}
