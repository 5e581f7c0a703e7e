// Stand-in for the Mintegral (MBridge) SDK's splash ad handler: no ads are served.
package com.mbridge.msdk.out;

import android.view.ViewGroup;

/** A loaded splash ad; the stand-in never loads one, so show has nothing to put in the group. */
public class MBSplashHandler {
    /** Shows the loaded ad inside {@code group}, for the bid {@code bidToken}. */
    public void show(ViewGroup group, String bidToken) {
    }
}
