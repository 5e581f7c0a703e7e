// Stand-in for an AppLovin SDK internal (com.applovin.impl.mediation.ads.MaxAdViewImpl, obfuscated), which is not rebuilt here: the MAX banner ad.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.i_2;

public final class MaxAdViewImpl {
    /** Places a MAX banner in its view; no banner loads. */
    public static void m(MaxAdViewImpl adView, a_2.a_3 adPosition, i_2 view) {
    }
}
