// Stand-in for an Vungle (Liftoff) SDK internal (com.vungle.ads.internal.util.k, obfuscated), which is not rebuilt here: a log entry listener.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.vungle.ads.internal.util;

public final class k {
}
