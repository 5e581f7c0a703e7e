// Stand-in for an AppLovin SDK internal (com.applovin.impl.l8_2, obfuscated), which is not rebuilt here: a postback dispatcher.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import com.applovin.impl.sdk.network.e_2;
import com.applovin.sdk.AppLovinPostbackListener;

public final class l8_2 {
    /** Sends a postback; nothing is sent. */
    public static void a(l8_2 adapter, e_2 postbackRequest, AppLovinPostbackListener listener) {
    }
}
