/*
 * Mutable pair of a native ad and an int index, both public, with no logic.
 */
package ads2;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdHolder {
    public NativeAd nativeAd;

    public int index = 0;
}
