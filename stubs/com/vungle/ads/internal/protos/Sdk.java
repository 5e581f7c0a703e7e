// Stand-in for an Vungle (Liftoff) SDK internal (com.vungle.ads.internal.protos.Sdk, obfuscated), which is not rebuilt here: its protocol messages.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.vungle.ads.internal.protos;

public final class Sdk {
    /** The SDK error report. */
    public static final class SDKError {
        /** Its builder. */
        public static final class b_2 {
        }
    }
}
