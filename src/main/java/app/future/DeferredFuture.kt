/*
 * Bridges a coroutine Deferred to a Guava ListenableFuture. The object serves as the continuation
 * handed to the deferred's await, and resumeWith copies the outcome into an internal ResultFuture
 * that every query, get and listener call delegates to. Cancelling from the future side cancels
 * that ResultFuture first and cancels the deferred only when that succeeded.
 */
package app.future

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred

/**
 * Exposes a [Deferred] as a [ListenableFuture] that is completed through this continuation.
 */
class DeferredFuture(
    val deferred: Deferred<*>,
) : ListenableFuture<Any>, Continuation<Any?> {
    val future = ResultFuture<Any>()

    override val context: CoroutineContext
        get() = FutureContext.context

    override fun resumeWith(result: kotlin.Result<Any?>) {
        val e = result.exceptionOrNull()
        if (e != null) {
            // A coroutine cancellation cancels the future rather than storing it as a failure, so
            // isCancelled turns true.
            if (e is CancellationException) {
                future.cancel(false)
            } else {
                future.setException(e)
            }
        } else {
            future.set(result.getOrNull())
        }
    }

    override fun cancel(mayInterruptIfRunning: kotlin.Boolean): kotlin.Boolean {
        val result = future.cancel(mayInterruptIfRunning)
        if (result) {
            deferred.cancel()
        }
        return result
    }

    /**
     * Reads the stored state directly; only a CancelledState value counts as cancelled.
     */
    override fun isCancelled(): kotlin.Boolean {
        return future.value is CancelledState
    }

    override fun isDone(): kotlin.Boolean {
        return future.isDone()
    }

    override fun get(): Any? {
        return future.get()
    }

    override fun get(
        timeout: kotlin.Long,
        unit: TimeUnit,
    ): Any? {
        return future.get(timeout, unit)
    }

    override fun addListener(
        listener: Runnable,
        executor: Executor,
    ) {
        future.addListener(listener, executor)
    }
}
