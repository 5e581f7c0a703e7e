package ads

import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * A screen's wait for the native ad preloaded under a cache key (the language screen waits for
 * "ads_native_language", loaded by the splash): the [adContainer] to show it in, what to run
 * once it is shown or known to be missing, the [lifecycleOwner] whose activity inflates it, and
 * the [liveAdData] that reports the load.
 */
data class NativeAdRequest(
    val adContainer: FrameLayout,
    val onLoadSuccessful: () -> Unit,
    val onLoadFailed: () -> Unit,
    val lifecycleOwner: LifecycleOwner,
    val liveAdData: LiveData<*>
)
