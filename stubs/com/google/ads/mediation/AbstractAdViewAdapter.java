// Stand-in for the AdMob adapter base (com.google.ads.mediation.AbstractAdViewAdapter): no ads are served.
package com.google.ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

/** Base of the AdMob adapter for the older mediation API; it has no interstitial to show. */
public abstract class AbstractAdViewAdapter implements MediationInterstitialAdapter {
    @Override
    public void showInterstitial() {
    }
}
