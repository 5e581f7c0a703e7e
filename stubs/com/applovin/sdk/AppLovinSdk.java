// Stand-in for the AppLovin SDK (com.applovin), which is not rebuilt here: no network, no ad ever
// loads.
package com.applovin.sdk;

/** One SDK instance; only its ad service is used. */
public final class AppLovinSdk {
    private final AppLovinAdService adService = new AppLovinAdService();

    public AppLovinAdService getAdService() {
        return adService;
    }
}
