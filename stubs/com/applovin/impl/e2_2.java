// Stand-in for an AppLovin SDK internal (com.applovin.impl.e2_2, obfuscated), which is not rebuilt here: a banner ad switcher.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import java.util.List;

public final class e2_2 {
    /** Switches a banner to its backup ad; there is never one. */
    public static void a(e2_2 adapter, d2_2 backupAd, List<?> bannerAdViews) {
    }
}
