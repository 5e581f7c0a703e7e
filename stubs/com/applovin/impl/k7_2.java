// Stand-in for an AppLovin SDK internal (com.applovin.impl.k7_2, obfuscated), which is not rebuilt here: an ad event reporter.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import com.applovin.impl.sdk.ad.b_2;
import com.applovin.impl.sdk.k;

public final class k7_2 {
    /** Reports an ad event by name; no ad is shown. */
    public static void b(k sdk, String name, b_2 ad) {
    }
}
