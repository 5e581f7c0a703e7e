// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation): no ads are served.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What an adapter is given to load one app-open ad. */
public class MediationAppOpenAdConfiguration extends MediationAdConfiguration {
    public MediationAppOpenAdConfiguration(Context context, String bidResponse, Bundle serverParameters, String watermark) {
        super(context, bidResponse, serverParameters, watermark);
    }
}
