// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.internal.api.AdComponentViewApi;
import com.facebook.ads.internal.api.AdComponentViewApiProvider;
import com.facebook.ads.internal.api.AdViewConstructorParams;
import com.facebook.ads.internal.api.MediaViewApi;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;

/** Where a native ad's image or video goes; with no SDK it stays empty. */
public class MediaView extends FrameLayout {
    /** The arguments this view was made with. */
    public final AdViewConstructorParams mConstructorParams;
    /** The SDK side of this view. */
    public MediaViewApi mMediaViewApi;
    /** The component API attached to this view, or null. */
    public AdComponentViewApi mAdComponentViewApi;

    public MediaView(Context context) {
        this(context, null, 0);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mConstructorParams = new AdViewConstructorParams(context, attrs, defStyleAttr);
        mMediaViewApi = DynamicLoaderFactory.makeLoader(context).createMediaViewApi();
        attachAdComponentViewApi(mMediaViewApi);
        mMediaViewApi.initialize(mConstructorParams, this);
    }

    /** Takes the component API {@code provider} gives as this view's. */
    public void attachAdComponentViewApi(AdComponentViewApiProvider provider) {
        mAdComponentViewApi = provider.getAdComponentViewApi();
    }
}
