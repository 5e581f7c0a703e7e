package ads2;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Failure side of a native-ad request, so that whoever waits for the ad is always answered.
 * Kind 0: owner is the {@link NativeAdCallback} of {@link NativeAds#loadNative}, told null.
 * Kind 1: owner is the splash screen's {@link NativeAdHolder} (may be null); it is marked as
 * holding no ad (index -1) and posted to the "ads_native_language" live data, so the language
 * screen stops waiting.
 */
public final class NativeAdFailureListener extends AdListener {

    public final Object owner;
    public final int kind;

    public NativeAdFailureListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        if (kind == 0) {
            ((NativeAdCallback) owner).onNativeAdLoaded(null);
            return;
        }
        NativeAdHolder holder = (NativeAdHolder) owner;
        if (holder != null) {
            holder.nativeAd = null;
            holder.index = -1;
        }
        MutableLiveData<NativeAdHolder> data = (MutableLiveData<NativeAdHolder>) NativeAdBinder.cache.get("ads_native_language");
        if (data != null) {
            // postValue: load callbacks may arrive off the main thread.
            data.postValue(holder);
        }
    }
}
