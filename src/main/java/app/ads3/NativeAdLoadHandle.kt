package app.ads3

import com.sysafen.ezteditor.core.common.NativeAdLoad
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Handle that [ZensaTorImpl.load] returns for one native ad request. It holds the flag the
 * request's [AdLoadCallback] reads as "cancelled" and its [BannerAdListener] reads as "delivered",
 * so once [cancel] sets it a late ad is destroyed unseen and a late failure is not reported.
 */
class NativeAdLoadHandle(private val stopped: AtomicBoolean) : NativeAdLoad {

    /** Marks the request as dropped; neither onLoaded nor onError runs after this. */
    override fun cancel() {
        stopped.set(true)
    }
}
