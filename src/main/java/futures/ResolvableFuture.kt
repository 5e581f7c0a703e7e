package futures

/**
 * State of a future that is resolved from outside. The three fields are only changed through
 * the compare-and-set hooks of reflow.ReflowUtils, so they are volatile.
 */
class ResolvableFuture {
    /** The result (or a failure holder) once set; null while the future is pending. */
    @Volatile
    @JvmField
    var value: Any? = null

    /** Top of the stack of listeners still to run. */
    @Volatile
    @JvmField
    var listeners: ListenerNode? = null

    /** Top of the stack of threads waiting in get(). */
    @Volatile
    @JvmField
    var waiters: WaiterNode? = null
}
