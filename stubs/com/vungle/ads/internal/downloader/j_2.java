// Stand-in for an Vungle (Liftoff) SDK internal (com.vungle.ads.internal.downloader.j_2, obfuscated), which is not rebuilt here: a download request.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.vungle.ads.internal.downloader;

public final class j_2 {
}
