// Stand-in for Meta Audience Network (com.facebook.ads), which is not rebuilt here: no ad SDK is
// loaded, so ad views stay empty.
package com.facebook.ads.internal.api;

import android.content.Context;
import android.util.AttributeSet;

/** The arguments an ad view was constructed with, kept so its SDK side can be made again. */
public class AdViewConstructorParams {
    private final Context context;
    private final AttributeSet attributeSet;
    private final int defStyleAttr;

    public AdViewConstructorParams(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this.context = context;
        this.attributeSet = attributeSet;
        this.defStyleAttr = defStyleAttr;
    }

    public Context getContext() {
        return context;
    }

    public AttributeSet getAttributeSet() {
        return attributeSet;
    }

    public int getDefStyleAttr() {
        return defStyleAttr;
    }
}
