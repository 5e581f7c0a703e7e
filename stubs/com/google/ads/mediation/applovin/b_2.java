// Stand-in for the Google Mobile Ads AppLovin mediation adapter (com.google.ads.mediation.applovin,
// obfuscated names as the app calls them), which is not rebuilt here: no ad ever loads.
package com.google.ads.mediation.applovin;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** Wraps the AppLovin banner view (a) that a banner request fills. */
public final class b_2 {
    public final AppLovinAdView a;

    public b_2(AppLovinSdk sdk, AppLovinAdSize size, FrameLayout layout, Context context) {
        a = new AppLovinAdView(sdk, size, context);
        a.setLayoutParams(layout.getLayoutParams());
    }
}
