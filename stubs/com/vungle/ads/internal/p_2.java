// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal, obfuscated p): the ad
// event reporter. No Vungle ad is ever loaded in this build, so there are no events to report.
package com.vungle.ads.internal;

/** Reports an ad's lifecycle events to its listener; the deferred step the app posts for it. */
public final class p_2 {
    /** Reports one event of an ad; no ad exists, so nothing is reported. */
    public static void a(com.vungle.ads.x_2 ad, Object event) {
    }
}
