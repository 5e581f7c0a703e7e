package ads2

import com.google.android.gms.ads.nativead.NativeAd

/** A loaded native ad kept for reuse, with the time it arrived. */
class CachedAd(@JvmField val nativeAd: NativeAd, @JvmField val loadedAt: Long)
