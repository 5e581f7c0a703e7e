// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal.load, obfuscated c): an ad
// loader. No Vungle ad is ever loaded in this build, so a loader never gets this far.
package com.vungle.ads.internal.load;

/** A Vungle ad loader. */
public final class c_2 {
    /** The loader's deferred steps (its companion in the SDK). */
    public static final class b {
        /** Continues a load once the device identity is known; loads never run here. */
        public static void b(c_2 loader, Object identity) {
        }
    }
}
