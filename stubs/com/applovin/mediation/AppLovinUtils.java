// Stand-in for the AppLovin adapter for Google Mobile Ads (com.applovin.mediation.AppLovinUtils),
// which is not rebuilt here: the server-parameter helper its banner loader calls.
package com.applovin.mediation;

import android.os.Bundle;

/** Reads the AppLovin settings AdMob mediation passes to the adapter. */
public final class AppLovinUtils {
    /** Key of the zone id among the server parameters. */
    public static final String ZONE_ID = "zone_id";
    /** The zone id used when none is given: the empty string, so the ad is requested by size. */
    public static final String DEFAULT_ZONE = "";

    private AppLovinUtils() {
    }

    /** The zone id in {@code serverParameters}, or {@link #DEFAULT_ZONE} when there is none. */
    public static String retrieveZoneId(Bundle serverParameters) {
        if (serverParameters != null && serverParameters.containsKey(ZONE_ID)) {
            return serverParameters.getString(ZONE_ID);
        }
        return DEFAULT_ZONE;
    }
}
