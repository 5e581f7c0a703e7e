// Stand-in for Mintegral's dynamic ad views (com.mbridge.msdk.config.dynamic), which are not rebuilt
// here: the SDK never shows an ad, so these views are never filled; the feedback reason choice is kept.
package com.mbridge.msdk.config.dynamic.baseview.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/** The "why don't you like this ad" reasons list of a Mintegral ad. */
public class FeedBackLinerLayout extends LinearLayout {
    private RadioButton chosen;

    public FeedBackLinerLayout(Context context) {
        super(context);
    }

    public FeedBackLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Click hook: {@code reason} becomes the one chosen reason, the others are unchecked. */
    public static void b(FeedBackLinerLayout layout, RadioButton reason, View clicked) {
        if (layout.chosen != null && layout.chosen != reason) layout.chosen.setChecked(false);
        reason.setChecked(true);
        layout.chosen = reason;
    }
}
