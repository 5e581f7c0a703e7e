/*
 * Same as FunctionImpl but built on InterceptingContinuation, so a suspend lambda with an arity
 * also caches its intercepted continuation.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendFunctionImpl(override val arity: Int, completion: Continuation<Any?>?) :
    InterceptingContinuation(completion), FunctionBase<Any?> {

    override fun toString() =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString() // for lambda-like instances
}
