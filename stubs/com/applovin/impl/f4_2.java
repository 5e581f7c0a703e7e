// Stand-in for an AppLovin SDK internal (com.applovin.impl.f4_2, obfuscated), which is not rebuilt here: an ad display helper.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import android.view.View;
import com.applovin.impl.sdk.ad.b_2;
import java.util.List;

public final class f4_2 {
    /** Runs an ad display step keyed by a parameter; no ad is displayed. */
    public static void d(f4_2 adapter, String parameterKey, Runnable displayTask) {
    }
    /** Binds ads to a view; there are no ads. */
    public static void f(f4_2 adapter, View view, List<b_2> ads) {
    }
}
