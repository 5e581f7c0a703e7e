// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal.platform, obfuscated a):
// the device platform info. No Vungle ad is ever loaded in this build, so nobody asks for it.
package com.vungle.ads.internal.platform;

/** Vungle's device platform info. */
public final class a_2 {
    /** Hands the platform info to a waiting callback; no Vungle request ever waits for it. */
    public static void b(a_2 platform, Object callback) {
    }

    /** The app set id Play services reported; null until one arrives. */
    public String appSetId;

    /** Keeps the app set id Play services reported; a null info leaves it unset. */
    public static void a(a_2 platform, com.google.android.gms.appset.AppSetIdInfo info) {
        if (info != null) {
            platform.appSetId = info.getId();
        }
    }
}
