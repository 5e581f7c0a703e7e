// Stand-in for an AppLovin SDK internal (com.applovin.impl.o8_2, obfuscated), which is not rebuilt here: a web view script runner.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

import android.webkit.WebView;

public final class o8_2 {
    /** Runs a script in an ad web view; there is none. */
    public static void b(WebView webView, String script, s4_2 task) {
    }
}
