// Stand-in for an AppLovin SDK internal (com.applovin.impl.f1_2, obfuscated), which is not rebuilt here: an ad request step.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import java.util.List;

public final class f1_2 {
    /** Reports the ads a request found; none are found. */
    public static void a(f1_2 adapter, List<?> requestParams, Object requestedAd) {
    }
    /** Tells a listener of a requested ad; none is requested. */
    public static void b(f1_2 adapter, g1_2 listener, Object requestedAd) {
    }
}
