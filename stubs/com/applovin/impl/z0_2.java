// Stand-in for an AppLovin SDK internal (com.applovin.impl.z0_2, obfuscated), which is not rebuilt here: the app-open ad controller.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import android.app.Activity;

public final class z0_2 {
    /** Shows an app-open ad; none loads. */
    public static void b(z0_2 controller, v0_2 ad, Activity activity) {
    }
}
