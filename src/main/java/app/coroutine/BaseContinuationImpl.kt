package app.coroutine

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * The frame of a hand-written suspend state machine: [invokeSuspend] runs the body from its saved
 * label. When the body finishes (does not suspend) the result goes on to [completion]; chains of
 * such frames are unwound in a loop rather than by recursion, so deep call chains do not
 * overflow the stack.
 */
abstract class BaseContinuationImpl(
    val completion: Continuation<Any?>?
) : Continuation<Any?>, CoroutineStackFrame, Serializable {

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeSuspend(param)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
            current.releaseIntercepted()
            if (completion is BaseContinuationImpl) {
                current = completion
                param = outcome
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }

    /** Runs the body with the value (or failure) it was resumed with; COROUTINE_SUSPENDED to wait. */
    abstract fun invokeSuspend(result: Result<Any?>): Any?

    /** Lets an interceptor drop what it made for this frame once the frame is done. */
    open fun releaseIntercepted() {
    }

    open fun create(completion: Continuation<*>): Continuation<Unit> =
        throw UnsupportedOperationException("create(Continuation) has not been overridden")

    open fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    override val callerFrame: CoroutineStackFrame?
        get() = completion as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun toString(): String = "Continuation at ${javaClass.name}"
}

/** The marker a finished frame leaves in place of its intercepted continuation. */
object CompletedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = throw IllegalStateException("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        throw IllegalStateException("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}

/**
 * The frame of a restricted suspend lambda: it may only call the suspend functions of its own
 * receiver, so it runs with no coroutine context of its own.
 */
abstract class SuspendLambdaBase(completion: Continuation<Any?>?) : BaseContinuationImpl(completion) {
    init {
        completion?.let {
            require(it.context === EmptyCoroutineContext) {
                "Coroutines with restricted suspension must have EmptyCoroutineContext"
            }
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
