package chain

/**
 * A node of a singly linked FIFO queue: the queue holds the head and the tail, and each node
 * points at the one offered after it.
 */
open class QueueNode {
    /** The node offered after this one, or null while this is the tail. */
    @JvmField
    var next: QueueNode? = null
}
