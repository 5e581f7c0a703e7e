// Stand-in for Meta Audience Network (com.facebook.ads): no ads are served.
package com.facebook.ads;

/** Events of an ad. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
