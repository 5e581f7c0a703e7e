// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.ad), which is not rebuilt here:
// the SDK's full-screen ad. No ad ever fills in this build, so none of these exists at run time.
package com.applovin.impl.sdk.ad;

import android.view.MotionEvent;

import com.applovin.impl.h5_2;

/** A loaded AppLovin ad; remembers the touch of its last click. */
public class b_2 {
    /** Where the last click on this ad landed; null before the first click. */
    public MotionEvent lastClick;

    /** Records a click's touch on the ad and passes the interaction on unchanged. */
    public static h5_2 x(b_2 ad, MotionEvent event, h5_2 interaction) {
        ad.lastClick = event;
        return interaction;
    }

    /** Passes an interaction of an ad's click tracker on unchanged; no ad is ever clicked. */
    public static h5_2 a(e_2 tracker, h5_2 interaction) {
        return interaction;
    }
}
