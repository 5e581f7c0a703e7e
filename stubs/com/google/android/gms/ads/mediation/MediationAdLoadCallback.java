// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation): no ads are served.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** How an adapter answers a load: the ad (getting back its event callback) or an error. */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
