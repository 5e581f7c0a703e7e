// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which is not rebuilt here: no network,
// every ad load reports "no fill".
package com.applovin.mediation;

/** Why a MAX ad failed to load or show. */
public interface MaxError {
    /** Error code: 204 no fill, negative values SDK errors. */
    int getCode();

    String getMessage();
}
