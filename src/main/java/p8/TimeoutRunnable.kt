package p8

import android.util.Log
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity

/**
 * The 30-second limit on the entry ad of the file-handling screen ("open with"), posted by
 * AdsInitListener when ad mediation is ready and removed by [AdCallback] once the ad has loaded.
 * Kind 0 moves the work to the UI thread by posting itself again as kind 1; kind 1 gives up on the
 * ad and opens the file, once, as the screen's own fallbacks do (callbacks.AdFailedCallback).
 */
class TimeoutRunnable(
    val activity: HandleFileActivity,
    val kind: Int
) : Runnable {

    override fun run() {
        if (kind == 0) {
            activity.runOnUiThread(TimeoutRunnable(activity, 1))
            return
        }
        Log.e("SplashScreen", " TimeOut Called ")
        // A screen that has already moved on, or is closing, is left alone.
        if (activity.isFinishing || activity.isDestroyed || activity.navigated) return
        activity.navigated = true
        activity.openFile()
    }
}
