// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal.load, obfuscated d): an ad
// asset downloader. No Vungle ad is ever loaded in this build, so nothing is downloaded.
package com.vungle.ads.internal.load;

/** A Vungle ad asset downloader. */
public final class d_2 {
    /** The downloader's deferred steps (its companion in the SDK). */
    public static final class a {
        /** Reports a failed download; nothing is ever downloaded, so there is none to report. */
        public static void a(d_2 downloader, Throwable error) {
        }

        /** Handles the response of an asset request; no request is ever made. */
        public static void b(d_2 downloader, app.load.LoadCall call, com.vungle.ads.internal.network.f_2 response) {
        }
    }
}
