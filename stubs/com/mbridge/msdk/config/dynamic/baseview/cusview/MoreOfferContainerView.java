// Stand-in for Mintegral's dynamic ad views (com.mbridge.msdk.config.dynamic), which are not rebuilt
// here: the SDK never shows an ad, so these views are never filled; the click hook the app's listener calls is kept.
package com.mbridge.msdk.config.dynamic.baseview.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The "more offers" strip under a Mintegral ad. */
public class MoreOfferContainerView extends LinearLayout {
    public MoreOfferContainerView(Context context) {
        super(context);
    }

    public MoreOfferContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Click hook: the SDK would open the offer tapped in {@code view}. No offers are ever loaded
     * here, so there is none to open.
     */
    public static void c(MoreOfferContainerView view, View clicked) {
    }
}
