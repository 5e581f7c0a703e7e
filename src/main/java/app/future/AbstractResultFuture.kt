package app.future

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A future completed once from outside: [value] is null while pending, then the result (or
 * [NULL_RESULT] for a null result), a [Failure] or a [CancelledState]. Listeners added before
 * completion run when it completes, each on its executor; later ones run at once.
 */
abstract class AbstractResultFuture<V : Any> : ListenableFuture<V> {

    @Volatile
    var value: Any? = null
        private set

    private val lock = Object()
    private var listeners: MutableList<Pair<Runnable, Executor>>? = ArrayList()

    /** Completes with [result]; false when already complete. */
    protected fun complete(result: Any?): Boolean {
        val toRun: List<Pair<Runnable, Executor>>
        synchronized(lock) {
            if (value != null) return false
            value = result
            toRun = listeners ?: emptyList()
            listeners = null
            lock.notifyAll()
        }
        for ((listener, executor) in toRun) runListener(listener, executor)
        return true
    }

    open fun set(result: V?): Boolean = complete(result ?: NULL_RESULT)

    open fun setException(error: Throwable): Boolean = complete(Failure(error))

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        complete(CancelledState(mayInterruptIfRunning, CancellationException("Future.cancel() was called.")))

    override fun isCancelled(): Boolean = value is CancelledState

    override fun isDone(): Boolean = value != null

    override fun get(): V {
        synchronized(lock) {
            while (value == null) lock.wait()
        }
        return report(value)
    }

    override fun get(timeout: Long, unit: TimeUnit): V {
        val deadline = System.nanoTime() + unit.toNanos(timeout)
        synchronized(lock) {
            while (value == null) {
                val left = deadline - System.nanoTime()
                if (left <= 0) throw TimeoutException("Waited $timeout ${unit.name.lowercase()}")
                TimeUnit.NANOSECONDS.timedWait(lock, left)
            }
        }
        return report(value)
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        synchronized(lock) {
            val pending = listeners
            if (pending != null) {
                pending.add(listener to executor)
                return
            }
        }
        runListener(listener, executor)
    }

    @Suppress("UNCHECKED_CAST")
    private fun report(result: Any?): V = when (result) {
        is CancelledState -> throw CancellationException("Task was cancelled.").apply { initCause(result.cause) }
        is Failure -> throw ExecutionException(result.error)
        NULL_RESULT -> null as V
        else -> result as V
    }

    /** The failure a future completed with. */
    class Failure(val error: Throwable)

    companion object {
        /** Stands for a null result, since a null [value] means pending. */
        val NULL_RESULT = Any()

        private fun runListener(listener: Runnable, executor: Executor) {
            try {
                executor.execute(listener)
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }

        /** The result of a done [future], waiting through interrupts and restoring the flag after. */
        @JvmStatic
        fun <V> getUninterruptibly(future: Future<V>): V {
            var interrupted = false
            try {
                while (true) {
                    try {
                        return future.get()
                    } catch (e: InterruptedException) {
                        interrupted = true
                    }
                }
            } finally {
                if (interrupted) Thread.currentThread().interrupt()
            }
        }
    }
}

/** The state of a cancelled future: whether the canceller asked to interrupt, and why. */
class CancelledState(val interrupt: Boolean, val cause: Throwable?)

/** A future its owner completes with set, setException or cancel. */
class ResultFuture<V : Any> : AbstractResultFuture<V>()

/** The coroutine context futures are completed in: none of their own. */
object FutureContext {
    val context: kotlin.coroutines.CoroutineContext = kotlin.coroutines.EmptyCoroutineContext
}
