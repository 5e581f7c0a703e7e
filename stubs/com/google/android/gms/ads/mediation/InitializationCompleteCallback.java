// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation): no ads are served.
package com.google.android.gms.ads.mediation;

/** How an adapter reports the end of its initialization. */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String errorMessage);
}
