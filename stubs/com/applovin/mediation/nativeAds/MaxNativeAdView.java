// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which is not rebuilt here: no network,
// no native ad ever loads.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The view a MAX native ad is rendered into; it stays empty. */
public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }

    public MaxNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Click hook of a rendered ad's views: the SDK would report the click on {@code clicked} to
     * {@code ad}. No native ad ever loads here, so there is none to report to.
     */
    public static void b(MaxNativeAd ad, View clicked) {
    }
}
