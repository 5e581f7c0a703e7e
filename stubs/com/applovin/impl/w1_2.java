// Stand-in for an AppLovin SDK internal (com.applovin.impl.w1_2, obfuscated), which is not rebuilt here: a mediation handler.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

public final class w1_2 {
    /** Hands a requested ad to an adapter; none is requested. */
    public static void f(w1_2 handler, b_2 adapter, s4_2 requestedAd) {
    }
}
