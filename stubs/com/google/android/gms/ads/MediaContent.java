// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

/** Media (image or video) of a native ad. */
public interface MediaContent {
    boolean hasVideoContent();

    VideoController getVideoController();

    float getAspectRatio();
}
