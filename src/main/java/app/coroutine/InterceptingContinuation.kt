/*
 * Continuation base that caches the continuation the context's interceptor wraps around it.
 * intercepted() fills the cache on first use, and releaseIntercepted() hands the wrapper back to
 * the interceptor.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Transient

abstract class InterceptingContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuationImpl(completion) {
    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    public fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this).also {
                intercepted = it
            }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // A cached this was never wrapped, so there is nothing to hand back.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        // After release the cache holds CompletedContinuation, which intercepted() then returns as
        // is.
        this.intercepted = CompletedContinuation
    }

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)
}
