// Stand-in for an AppLovin SDK internal (com.applovin.impl.t2_2, obfuscated), which is not rebuilt here: the ad review reporter.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;

public final class t2_2 {
    /** Reports an ad for review; no ad is shown. */
    public static void E(MaxAdReviewListener listener, String creativeId, MaxAd ad) {
    }
}
