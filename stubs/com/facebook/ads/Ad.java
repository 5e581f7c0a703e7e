// Stand-in for Meta Audience Network (com.facebook.ads): no ads are served.
package com.facebook.ads;

/** An Audience Network ad. */
public interface Ad {
    String getPlacementId();

    void destroy();
}
