// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.network.b_2, obfuscated), which is not rebuilt here: the postback service.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.sdk.network;

import com.applovin.sdk.AppLovinPostbackListener;

public final class b_2 {
    /** Dispatches a postback request; nothing is sent. */
    public static void e(b_2 service, d_2 request, AppLovinPostbackListener listener) {
    }
}
