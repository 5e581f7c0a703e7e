package continuation

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.util.concurrent.Callable

/**
 * A step chained onto a worker's task queue; [kind] says what it does once the task before it
 * has finished. Kind 16 (the crash reporter's serial worker): runs [callable] and continues
 * with the task it returns, whatever the outcome of the task before, so a failed step does not
 * stop the ones queued after it.
 */
class TaskContinuation(@JvmField val callable: Callable<*>, @JvmField val kind: Int) :
    Continuation<Any?, Task<Any?>> {

    override fun then(task: Task<Any?>): Task<Any?> {
        if (kind != 16) throw IllegalStateException("unknown continuation kind $kind")
        @Suppress("UNCHECKED_CAST")
        return callable.call() as Task<Any?>
    }
}
