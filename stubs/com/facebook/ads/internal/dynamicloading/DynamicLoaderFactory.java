// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;

import com.facebook.ads.MediaView;
import com.facebook.ads.internal.api.AdComponentViewApi;
import com.facebook.ads.internal.api.AdViewConstructorParams;
import com.facebook.ads.internal.api.MediaViewApi;

/** Gives the loader of the SDK's implementation; the SDK is never there, so the fallback one. */
public final class DynamicLoaderFactory {
    private static final DynamicLoader FALLBACK = () -> new MediaViewApi() {
        /** Nothing to show: the media view stays empty. */
        @Override
        public void initialize(AdViewConstructorParams params, MediaView mediaView) {
        }

        @Override
        public AdComponentViewApi getAdComponentViewApi() {
            return null;
        }
    };

    private DynamicLoaderFactory() {
    }

    /** The loader for {@code context}'s app: the fallback, whose views show nothing. */
    public static DynamicLoader makeLoader(Context context) {
        return FALLBACK;
    }
}
