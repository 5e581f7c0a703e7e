// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation): no ads are served.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** An app-open ad an adapter loaded. */
public interface MediationAppOpenAd {
    void showAd(Context context);
}
