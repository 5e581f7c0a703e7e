/*
 * Adapts a Deferred, stored as the function reference's receiver, into a one-argument function
 * that takes a continuation and calls the deferred's suspending await with it, returning whatever
 * that call returns.
 */
package app.future

import kotlin.jvm.functions.Function1
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Deferred

/**
 * Bound function reference to [Deferred.await].
 */
class AwaitFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    Function1<Continuation<*>, Any?> {
    override fun invoke(p1: Continuation<*>): Any? {
        // Any receiver that is not a Deferred, including null, makes this cast throw.
        val deferred = (this.receiver as Deferred<Any?>)
        // Calls the suspending await directly with the given continuation.
        @Suppress("UNCHECKED_CAST")
        val await = deferred::await as (Continuation<*>) -> Any?
        return await(p1)
    }
}
