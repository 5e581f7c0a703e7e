// Stand-in for the AppLovin SDK's full-screen ad activity (com.applovin.adview.AppLovinFullscreenActivity).
// No AppLovin ad is ever loaded in this build (see stubs/README.md), so it never has an ad to show.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.n2_2;

/** The activity full-screen AppLovin ads are shown in; with no fill it is never started. */
public class AppLovinFullscreenActivity extends Activity {
    /** Deferred step of a shown ad, run after the given delay; without an ad there is none to run. */
    public static void c(AppLovinFullscreenActivity activity, Long delayMillis) {
    }

    /** Deferred hand-over of the ad presenter; without an ad there is no presenter to start. */
    public static void a(AppLovinFullscreenActivity activity, n2_2 presenter) {
    }
}
