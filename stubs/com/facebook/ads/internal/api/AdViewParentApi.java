// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads.internal.api;

import android.content.res.Configuration;

/** What a banner's implementation calls back on its AdView parent. */
public interface AdViewParentApi {
    /** Passes a configuration change on to the AdView's own (View) handling. */
    void onConfigurationChanged(Configuration configuration);
}
