package futures

import java.util.concurrent.Executor

/**
 * A listener added to a [ResolvableFuture]: [task] runs on [executor] once the future is done.
 * The nodes form a singly linked stack through [next].
 */
class ListenerNode(@JvmField val task: Runnable?, @JvmField val executor: Executor?) {
    /** The listener added before this one, or null at the bottom of the stack. */
    @JvmField
    var next: ListenerNode? = null
}
