package events

/**
 * An event post waiting in a singly linked FIFO queue for delivery: the queue holds the head and
 * the tail, and each post points at the one offered after it.
 */
open class PendingPost {
    /** The post offered after this one, or null while this is the tail. */
    @JvmField
    var next: PendingPost? = null
}
