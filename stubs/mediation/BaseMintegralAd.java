// Stand-in for the Mintegral AdMob mediation adapter's app-open ad base: no ads are served.
package mediation;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;

import region.RegionList;

/**
 * Base of the adapter's app-open ad: keeps the AdMob load callback and the configuration;
 * {@link #mInterstitial} holds the loaded SDK ad, and stays null because nothing is loaded.
 */
public abstract class BaseMintegralAd implements MediationAppOpenAd {
    /** The loaded SDK ad in {@link Loaded#value}, or null while none is loaded. */
    public Loaded mInterstitial;
    protected final MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback;
    protected final RegionList configuration;

    protected BaseMintegralAd(MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback,
            RegionList configuration) {
        this.callback = callback;
        this.configuration = configuration;
    }

    /** A loaded SDK ad object. */
    public static final class Loaded {
        public final Object value;

        public Loaded(Object value) {
            this.value = value;
        }
    }
}
