package executors

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutorService

/**
 * The crash reporter's two serial workers: [common] for disk and report work, [network] for
 * settings fetches, so a slow network call never holds up crash handling.
 */
class CrashExecutors(commonExecutor: ExecutorService, networkExecutor: ExecutorService) {

    /** Worker for report files and crash handling. */
    @JvmField
    val common = Worker(commonExecutor)

    /** Worker for calls that go to the network. */
    @JvmField
    val network = Worker(networkExecutor)

    /**
     * One serial lane: each new task is chained onto [tail] under [lock], so tasks submitted to
     * the same worker run one after another in submission order.
     */
    class Worker(@JvmField val executor: ExecutorService) {
        /** Guards [tail]. */
        @JvmField
        val lock = Any()

        /** The last task chained onto this worker; a finished task at first. */
        @JvmField
        var tail: Task<Any?> = Tasks.forResult(null)
    }
}
