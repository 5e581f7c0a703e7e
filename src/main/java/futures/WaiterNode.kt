package futures

/**
 * One thread parked in [ResolvableFuture.waiters]; the nodes form a singly linked stack.
 * The thread is cleared once it leaves the wait, so the node can be unlinked.
 */
class WaiterNode(
    /** The waiting thread, or null once it has stopped waiting. */
    @Volatile @JvmField var thread: Thread? = Thread.currentThread(),
) {
    /** The waiter pushed before this one, or null at the bottom of the stack. */
    @Volatile
    @JvmField
    var next: WaiterNode? = null
}
