// Stand-in for an AppLovin SDK internal (com.applovin.impl.adview, obfuscated a): the controller
// behind a banner/web ad view. No ad is ever loaded in this build, so its posted steps find no ad.
package com.applovin.impl.adview;

import android.view.MotionEvent;
import android.webkit.WebView;

import com.applovin.sdk.AppLovinAd;

/** Controller of an AppLovin web ad view; the deferred steps the app posts for it. */
public final class a_2 {
    /** Forwards a touch to the ad's web view; with no ad shown there is nothing to forward to. */
    public static void a(a_2 controller, MotionEvent event) {
    }

    /** Finishes setting up a web view for an ad; with no ad there is no web view in use. */
    public static void t(a_2 controller, WebView webView) {
    }

    /** Shows a loaded ad; no ad ever loads, so nothing is shown. */
    public static void p(a_2 controller, AppLovinAd ad) {
    }

    /** Sets a named value on the ad's web view; with no ad there is no web view to set it on. */
    public static void o(a_2 controller, String name, String value) {
    }
}
