package zensator

import android.view.View
import com.sysafen.ezteditor.core.common.NativeAdLoad

/**
 * One native ad request of [ZensaTorImpl] for [placement]: it hands the inflated ad view to
 * [onLoaded] or the failure to [onError], each at most once, and never after [cancel]. A cancelled
 * load's late ad is destroyed by the provider (see [isCancelled]).
 */
internal class NativeAdLoadHandle(
    val provider: ZensaTorImpl,
    val placement: String,
    private val onLoaded: (View) -> Unit,
    private val onError: (Throwable?) -> Unit,
) : NativeAdLoad {

    @Volatile
    private var cancelled = false

    /** Set once the caller got its answer, so a second callback from the ad SDK is dropped. */
    @Volatile
    private var answered = false

    /** Drops the request: neither callback runs after this. */
    override fun cancel() {
        cancelled = true
    }

    fun isCancelled(): Boolean = cancelled

    /** Delivers the loaded ad's view, unless the request was cancelled or already answered. */
    fun invoke(adView: View) {
        if (cancelled || answered) return
        answered = true
        onLoaded(adView)
    }

    /** Reports the failed load (null: no fill or ads hidden), unless cancelled or already answered. */
    fun fail(throwable: Throwable?) {
        if (cancelled || answered) return
        answered = true
        onError(throwable)
    }
}
