// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation): no ads are served.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** Events an interstitial adapter reports (the older mediation API). */
public interface MediationInterstitialListener {
    void onAdLoaded(MediationInterstitialAdapter adapter);

    void onAdFailedToLoad(MediationInterstitialAdapter adapter, AdError adError);

    void onAdOpened(MediationInterstitialAdapter adapter);

    void onAdClosed(MediationInterstitialAdapter adapter);

    void onAdClicked(MediationInterstitialAdapter adapter);
}
