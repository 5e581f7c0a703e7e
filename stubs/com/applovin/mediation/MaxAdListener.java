// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which is not rebuilt here: no network,
// every ad load reports "no fill".
package com.applovin.mediation;

/** Hears a full-screen MAX ad's life: load, show, click, hide and failures. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
