// Stand-in for an AppLovin SDK internal (com.applovin.impl.mediation.ads.a_2, obfuscated), which is not rebuilt here: the base of MAX ads.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.mediation.ads;

public final class a_2 {
    /** A position of a MAX ad. */
    public static final class a_3 {
    }
}
