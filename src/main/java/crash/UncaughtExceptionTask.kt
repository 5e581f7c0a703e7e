package crash

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import config.SettingsProvider
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Records an uncaught exception on the crash reporter's worker: it leaves an app-exception marker
 * ".ae" + [time] in the report files' root (the marker [CrashController.CRASH_FILTER] finds), so
 * the next start knows the app crashed. There is no crash server in this build, so no report is
 * sent and the returned task is already complete.
 */
class UncaughtExceptionTask(
    @JvmField val controller: CrashController,
    @JvmField val time: Long,
    @JvmField val throwable: Throwable,
    @JvmField val thread: Thread,
    @JvmField val settingsProvider: SettingsProvider,
) : Callable<Task<Void?>> {

    override fun call(): Task<Void?> {
        try {
            val root = controller.fileStore.rootDir
            root.mkdirs()
            File(root, ".ae$time").createNewFile()
        } catch (e: IOException) {
            android.util.Log.w("FirebaseCrashlytics", "Could not create app exception marker file.", e)
        }
        return Tasks.forResult(null)
    }
}
