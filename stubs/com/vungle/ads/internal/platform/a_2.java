// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal.platform, obfuscated a):
// the device platform info. No Vungle ad is ever loaded in this build, so nobody asks for it.
package com.vungle.ads.internal.platform;

/** Vungle's device platform info. */
public final class a_2 {
    /** Hands the platform info to a waiting callback; no Vungle request ever waits for it. */
    public static void b(a_2 platform, Object callback) {
    }
}
