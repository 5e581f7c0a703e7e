// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation): no ads are served.
package com.google.android.gms.ads.mediation;

/** An adapter serving interstitials (the older mediation API). */
public interface MediationInterstitialAdapter {
    void showInterstitial();
}
