// Stand-in for an Vungle (Liftoff) SDK internal (com.vungle.ads.o_2, obfuscated), which is not rebuilt here: its error reporter.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.vungle.ads;

import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.util.k;

public final class o_2 {
    /** Reports an SDK error; nothing is reported. */
    public static void d(Sdk.SDKError.b_2 error, String message, k listener) {
    }
}
