package functions;

import kotlin.jvm.functions.Function2;

/**
 * A function of two arguments that the callers hold without type parameters: click and dialog
 * builders taking (layout, dialog), progress reporters taking (done, total), and coroutine
 * bodies taking (scope, continuation). It is a Kotlin {@link Function2}, so it can be handed to
 * the coroutine intrinsics and called as {@code f(a, b)} from Kotlin.
 */
public interface BinaryFunction extends Function2<Object, Object, Object> {

    /** Runs the function on {@code first} and {@code second} and returns its result. */
    @Override
    Object invoke(Object first, Object second);
}
