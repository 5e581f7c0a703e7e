// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** A banner view; it stays empty since no ad loads. */
public class AppLovinAdView extends FrameLayout {
    public AppLovinAdDisplayListener displayListener;
    public AppLovinAdClickListener clickListener;
    public AppLovinAdViewEventListener eventListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }
}
