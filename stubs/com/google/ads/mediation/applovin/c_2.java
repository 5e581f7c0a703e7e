// Stand-in for the Google Mobile Ads AppLovin mediation adapter (com.google.ads.mediation.applovin,
// obfuscated names as the app calls them), which is not rebuilt here: no ad ever loads.
package com.google.ads.mediation.applovin;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * One AppLovin banner request: a is its view wrapper, b the SDK, c the zone id, d the initializer
 * that gives the SDK. The outcome of the request is kept in {@link #errorCode} (0 while none).
 */
public final class c_2 implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
        AppLovinAdViewEventListener {
    public b_2 a;
    public AppLovinSdk b;
    public String c;
    public final AppLovinInitializer d = new AppLovinInitializer();
    /** The error code of the failed request; 204 is no fill. */
    public int errorCode;
    public AppLovinAd ad;

    @Override
    public void adReceived(AppLovinAd ad) {
        this.ad = ad;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
    }

    @Override
    public void adHidden(AppLovinAd ad) {
    }

    @Override
    public void adClicked(AppLovinAd ad) {
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView view) {
    }

    @Override
    public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView view) {
    }
}
