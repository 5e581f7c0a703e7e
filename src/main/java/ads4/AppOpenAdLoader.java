/*
 * Adapts the base app open loader by passing the load callback and parameters through unchanged.
 */
package ads4;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.vungle.ads.d_2;

/** App Open ad loader. */
public final class AppOpenAdLoader extends appopen.AppOpenAdBase {

    public AppOpenAdLoader(MediationAdLoadCallback adLoadCallback, adparams.AdLoadParams params) {
        super(adLoadCallback, params);
    }

    @Override
    public final String getAdMarkup(MediationAppOpenAdConfiguration configuration) {
        // Supplies null markup for every configuration, and configureAd leaves the ad untouched.
        return null;
    }

    @Override
    public final void configureAd(d_2 ad, MediationAppOpenAdConfiguration configuration) {}
}
