// Stand-in for an Vungle (Liftoff) SDK internal (com.vungle.ads.internal.downloader.h_2, obfuscated), which is not rebuilt here: its asset downloader.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.vungle.ads.internal.downloader;

public final class h_2 {
    /** Starts a download; nothing is downloaded. */
    public static void a(j_2 request, h_2 downloader, g_2 callback) {
    }
}
