package requests

/** A node in the tree of request managers that hangs off a fragment hierarchy. */
interface RequestTreeNode {
    /** Every request manager held by the fragments below this node. */
    fun getDescendants(): MutableSet<Any?>
}
