// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal.util, obfuscated h): its
// user-agent lookup. No Vungle request is ever made in this build, so no user agent is read.
package com.vungle.ads.internal.util;

import kotlin.jvm.functions.Function1;

/** Vungle's web view user-agent lookup. */
public final class h_2 {
    /** Reads the user agent for the given context tag and hands it on; never needed here. */
    public static void a(String tag, Function1<Object, Object> consumer) {
    }
}
