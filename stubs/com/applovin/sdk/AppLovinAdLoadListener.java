// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.sdk;

/** Told how an ad request ended. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
