// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which is not rebuilt here: no network,
// every ad load reports "no fill".
package com.applovin.mediation;

/** A loaded MAX ad. */
public interface MaxAd {
    /** The ad unit it was loaded for. */
    String getAdUnitId();
}
