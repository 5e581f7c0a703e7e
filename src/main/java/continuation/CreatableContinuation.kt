package continuation

import kotlin.coroutines.Continuation

/**
 * A suspend lambda that can make a fresh, not yet started continuation of itself: starting a
 * coroutine from it then skips the generic wrapper.
 */
interface CreatableContinuation {

    /** A new instance of this lambda that will resume [completion] when it ends. */
    fun create(completion: Continuation<*>): Continuation<Unit>

    /** Same, for a lambda with a receiver or argument [value]. */
    fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
}
