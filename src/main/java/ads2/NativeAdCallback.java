/*
 * Receives a loaded native ad, or null from NativeAds.loadNative when ads are turned off.
 */
package ads2;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdCallback {
    void onNativeAdLoaded(NativeAd ad);
}
