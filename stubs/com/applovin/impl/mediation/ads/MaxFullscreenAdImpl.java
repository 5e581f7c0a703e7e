// Stand-in for an AppLovin SDK internal (com.applovin.impl.mediation.ads.MaxFullscreenAdImpl, obfuscated), which is not rebuilt here: the full-screen MAX ad.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.c3_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public final class MaxFullscreenAdImpl {
    /** The listener of a full-screen MAX ad. */
    public static final class b_2 {
        /** Reports a shown ad; none is shown. */
        public static void c(b_2 listener, c3_2 adSize, MaxAd ad) {
        }
        /** Reports a failed display; none is displayed. */
        public static void b(b_2 listener, String adUnitId, MaxError error) {
        }
    }
}
