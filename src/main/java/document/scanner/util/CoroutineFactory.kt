package document.scanner.util

import functions.BinaryFunction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/** Starts coroutines the way sequence builders need them: created, not yet run, no dispatcher. */
object CoroutineFactory {

    /**
     * A not-yet-started continuation of the suspend lambda [block] run with [receiver]; resuming
     * it runs the lambda up to its first suspension, and [completion] gets its result.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun createUnintercepted(block: BinaryFunction, receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> =
        (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion)
}
