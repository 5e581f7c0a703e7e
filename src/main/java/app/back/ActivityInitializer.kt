package app.back

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.SavedStateViewModelFactory
import app.common.DispatchRunnable
import functions.Action

/**
 * Values created for a ModelDownloadTask, selected by kind:
 *   0: SavedStateViewModelFactory(application, this, intent.extras)
 *   1: reportFullyDrawn
 *   2: PasswordSubmitListener(reportFullyDrawnExecutor, reportFullyDrawn action)
 *   other: ExportResult(AdLoadedCallback(this, 1)), observed for the back invoker on API 33+
 */
class ActivityInitializer(val activity: ModelDownloadTask, val kind: Int) : Action {
    override fun invoke(): Any? = when (kind) {
        0 -> SavedStateViewModelFactory(activity.application, activity, activity.intent?.extras)
        // Kind 1 serves as the action handed to kind 2.
        1 -> activity.reportFullyDrawn()
        2 -> PasswordSubmitListener(
            activity.reportFullyDrawnExecutor,
            ActivityInitializer(activity, 1),
        )
        else -> {
            val cb = ExportResult(AdLoadedCallback(activity, 1))
            // Below API 33 the callback is returned without any observer being added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The observer is added on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Off the main thread the observer is added later, so the returned callback
                    // may not be registered yet.
                    Handler(Looper.getMainLooper()).post(DispatchRunnable(24, activity, cb))
                } else {
                    ModelDownloadTask.addObserverForBackInvoker(activity, cb)
                }
            }
            cb
        }
    }
}
