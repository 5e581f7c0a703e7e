// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads.internal.ui, obfuscated d): the web
// view client of a shown ad. No Vungle ad is ever shown in this build.
package com.vungle.ads.internal.ui;

/** Web view client of a shown Vungle ad. */
public final class d_2 {
    /** Runs a script in the ad's web view; no ad is shown, so there is no web view. */
    public static void k(d_2 client, String script) {
    }

    /** Runs a script in [webView] for the shown ad; no ad is shown, so nothing runs. */
    public static void b(d_2 client, android.webkit.WebView webView, String script) {
    }
}
