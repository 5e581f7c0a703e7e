// Stand-in for an AppLovin SDK internal (com.applovin.impl.p5_2, obfuscated), which is not rebuilt here: an ad lookup step.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

public final class p5_2 {
    /** Hands a found ad to its callback; none is found. */
    public static void e(p5_2 adapter, d5_2 foundAd, c5_2.a_2 callback) {
    }
}
