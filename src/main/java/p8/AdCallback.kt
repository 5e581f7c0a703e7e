package p8

import android.os.Handler
import ads2.AdLoadedCallback
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity

/**
 * Told when the entry ad of the file-handling screen has finished loading (or failed to): it
 * cancels the screen's 30-second load timeout and lets the screen go on, showing the ad if one
 * is ready. [kind] records which ad was loaded: 0 the interstitial, 1 the app-open ad.
 */
class AdCallback(
    val activity: HandleFileActivity,
    val timeoutHandler: Handler,
    val timeoutRunnable: Runnable,
    val kind: Int
) : AdLoadedCallback {

    override fun onComplete() {
        // The timeout would otherwise move the screen on a second time.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        activity.proceedToNext()
    }
}
