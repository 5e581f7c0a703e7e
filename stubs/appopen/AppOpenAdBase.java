// Stand-in for the Vungle AdMob mediation adapter's app-open ad base: no ads are served.
package appopen;

import adparams.AdLoadParams;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.vungle.ads.d_2;

/**
 * Base of an adapter's app-open ad: keeps the AdMob load callback and the load parameters, and
 * asks the subclass for the bid markup and for any change to the ad configuration.
 */
public abstract class AppOpenAdBase {
    protected final MediationAdLoadCallback adLoadCallback;
    protected final AdLoadParams params;

    protected AppOpenAdBase(MediationAdLoadCallback adLoadCallback, AdLoadParams params) {
        this.adLoadCallback = adLoadCallback;
        this.params = params;
    }

    /** The bid response to load from, or null for a waterfall load. */
    public abstract String getAdMarkup(MediationAppOpenAdConfiguration configuration);

    /** Lets the subclass adjust the ad configuration before the load. */
    public abstract void configureAd(d_2 ad, MediationAppOpenAdConfiguration configuration);
}
