// Stand-in for Mintegral's dynamic ad views (com.mbridge.msdk.config.dynamic), which are not rebuilt
// here: the SDK never shows an ad, so these views are never filled; the mute button still toggles.
package com.mbridge.msdk.config.dynamic.baseview.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** The sound on/off button of a Mintegral video ad; the selected state means sound on. */
public class SoundImageView extends ImageView {
    public SoundImageView(Context context) {
        super(context);
    }

    public SoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Click hook: switches the sound state of {@code view}. */
    public static void b(SoundImageView view, View clicked) {
        view.setSelected(!view.isSelected());
    }
}
