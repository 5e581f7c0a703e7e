// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads.internal.dynamicloading;

import com.facebook.ads.internal.api.MediaViewApi;

/** Makes the SDK side of the public ad classes. */
public interface DynamicLoader {
    MediaViewApi createMediaViewApi();
}
