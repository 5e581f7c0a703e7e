// Stand-in for Mintegral's dynamic ad views (com.mbridge.msdk.config.dynamic), which are not rebuilt
// here: the SDK never shows an ad, so these views are never filled; the click hook the app's
// listener calls is kept.
package com.mbridge.msdk.config.dynamic.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** A RelativeLayout of a Mintegral dynamic ad template. */
public class ComponentRelativeLayout extends RelativeLayout {
    public ComponentRelativeLayout(Context context) {
        super(context);
    }

    public ComponentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Click hook: the SDK would report the click on {@code clicked} to the ad bound to {@code view}.
     * No ad is ever bound here, so there is nobody to tell.
     */
    public static void a(ComponentRelativeLayout view, View clicked) {
    }
}
