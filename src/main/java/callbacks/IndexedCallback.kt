package callbacks

import android.util.Log
import app.support2.TaskHandler
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import crash.CrashController

/**
 * A step chained onto a crash-reporter task, told apart by [kind] and working on [target].
 * Kind 7 runs with the crash settings once the user allowed sending cached reports: the reports
 * have no server to go to in this build, so with settings present it only marks the unsent
 * reports of the controller held by the TaskHandler [target] as handled, so waiters go on.
 */
class IndexedCallback(@JvmField val target: Any?, @JvmField val kind: Int) : SuccessContinuation<Any?, Any?> {

    override fun then(result: Any?): Task<Any?> {
        when (kind) {
            7 -> {
                val controller = (target as TaskHandler).secondary as CrashController
                // Without settings nothing is sent and the reports stay unsent.
                if (result == null) {
                    Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports")
                    return Tasks.forResult(null)
                }
                controller.unsentHandled.trySetResult(null)
                return Tasks.forResult(null)
            }
            else -> throw IllegalStateException("unknown callback kind $kind")
        }
    }
}
