// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.sdk;

/** A loaded AppLovin ad; none is ever made here. */
public interface AppLovinAd {
    /** The ad's id number. */
    long getAdIdNumber();

    /** The zone it was loaded for, or null when it was loaded by size. */
    String getZoneId();

    AppLovinAdSize getSize();
}
