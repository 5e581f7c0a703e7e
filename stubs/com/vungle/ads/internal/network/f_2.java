// Stand-in for an Vungle (Liftoff) SDK internal (com.vungle.ads.internal.network.f_2, obfuscated), which is not rebuilt here: a network response.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.vungle.ads.internal.network;

public final class f_2 {
}
