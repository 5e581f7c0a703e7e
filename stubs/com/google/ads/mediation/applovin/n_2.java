// Stand-in for the AppLovin mediation adapter's app-open ad (com.google.ads.mediation.applovin),
// which is not rebuilt here: the ad it loads never fills.
package com.google.ads.mediation.applovin;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

/** An app-open ad for Google mediation, backed by MAX; {@link #c} is the MAX ad once created. */
public class n_2 implements MaxAdListener {
    public MaxAppOpenAd c;
    /** The last load error, kept for the mediation callback; null while none. */
    public MaxError loadError;

    @Override
    public void onAdLoaded(MaxAd ad) {
        loadError = null;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        loadError = error;
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }
}
