package docs.scan

import android.content.Context
import core.ForegroundObserver

/**
 * Registered by the Application: watches the app come back to the foreground. While the app was
 * away other apps may have saved or deleted documents, so on its return the file-system index is
 * marked as having pending work ("reconcile_pending" in the "document_filesystem_index" prefs, the
 * flag FileResultCoroutine reads): the home screen's next reconcile then scans at once instead of
 * waiting out its five-minute limit. The first start is left alone; a reconcile runs then anyway.
 */
class ScanActivityCallbacks : ForegroundObserver(0) {

    /** True once the app has been in the foreground, so only returns are marked. */
    private var seen = false

    /** Last activity seen, whose application context reaches the index prefs. */
    private var context: Context? = null

    override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: android.os.Bundle?) {
        context = activity.applicationContext
    }

    override fun notifyState(state: Boolean) {
        super.notifyState(state)
        if (!state) return
        if (seen) {
            context?.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE)
                ?.edit()?.putBoolean("reconcile_pending", true)?.apply()
        }
        seen = true
    }
}
