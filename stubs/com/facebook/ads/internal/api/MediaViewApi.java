// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads.internal.api;

import com.facebook.ads.MediaView;

/** The SDK side of a MediaView: fills it with an ad's image or video. */
public interface MediaViewApi extends AdComponentViewApiProvider {
    /** Sets up {@code mediaView} from the arguments it was made with. */
    void initialize(AdViewConstructorParams params, MediaView mediaView);
}
