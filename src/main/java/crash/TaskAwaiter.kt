package crash

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Waits for a crash-reporter task on any thread, the main thread included (Tasks.await refuses
 * the main thread), for at most [TIMEOUT_SECONDS].
 */
object TaskAwaiter {
    /** How long a crashing thread waits for the crash to be recorded. */
    const val TIMEOUT_SECONDS = 4L

    /** Completion is heard on its own thread, so a blocked main thread can still be woken. */
    private val listenerExecutor = Executors.newSingleThreadExecutor()

    /**
     * The task's result once it finishes. Throws CancellationException if it was cancelled,
     * IllegalStateException wrapping its failure, or TimeoutException if it is still running
     * after [TIMEOUT_SECONDS].
     */
    @JvmStatic
    @Throws(InterruptedException::class, TimeoutException::class)
    fun <T> await(task: Task<T>): T {
        val latch = CountDownLatch(1)
        task.addOnCompleteListener(listenerExecutor) { latch.countDown() }
        latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        return when {
            task.isSuccessful -> task.result
            task.isCanceled -> throw CancellationException("Task is already canceled")
            task.isComplete -> throw IllegalStateException(task.exception)
            else -> throw TimeoutException()
        }
    }
}
