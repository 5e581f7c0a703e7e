/*
 * Suspend-lambda base that reports a fixed arity through FunctionBase and renders as a lambda only
 * when it has no completion.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class FunctionImpl(
    override val arity: Int,
    completion: Continuation<Any?>?
) :
    SuspendLambdaBase(completion), FunctionBase<Any?> {
    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString() // for lambda-like instances
}
