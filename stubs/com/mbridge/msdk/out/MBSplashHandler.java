// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.out): no ads are served.
package com.mbridge.msdk.out;

import android.view.ViewGroup;

/** A Mintegral splash ad; never loaded here, so showing it adds nothing to the container. */
public class MBSplashHandler {
    public void show(ViewGroup container, String bidToken) {
    }
}
