package crash

import com.google.android.gms.tasks.TaskCompletionSource
import executors.CrashExecutors
import java.io.FilenameFilter

/**
 * The crash reporter's controller: it owns the report files ([fileStore]), the serial [workers]
 * crash handling runs on, and the tasks that tell waiters when unsent reports have been dealt
 * with and when the user allowed data collection.
 */
class CrashController(@JvmField val fileStore: CrashFileStore, @JvmField val workers: CrashExecutors) {

    /** Resolved once unsent reports were sent or deleted, so waiters may go on. */
    @JvmField
    val unsentHandled = TaskCompletionSource<Void?>()

    /** Decides whether crash data may be collected. */
    @JvmField
    val arbiter = DataCollectionArbiter()

    /** Holds the task that resolves once data collection is granted. */
    class DataCollectionArbiter {
        @JvmField
        val dataCollectionEnabled = TaskCompletionSource<Void?>()
    }

    companion object {
        /**
         * Marker files of app exceptions (names starting with ".ae"), which are deleted together
         * with the reports when collection is turned off.
         */
        @JvmField
        val CRASH_FILTER = FilenameFilter { _, name -> name.startsWith(".ae") }
    }
}
