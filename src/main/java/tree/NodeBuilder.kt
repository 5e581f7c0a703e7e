package tree

/**
 * Collects the fields of a [RootNode] address; [type] is kept as given by the caller.
 */
class NodeBuilder(@JvmField val type: Int) {
    @JvmField var height = 0
    @JvmField var seed = 0L
    @JvmField var level = 0
    @JvmField var counter = 0
    @JvmField var index = 0
    @JvmField var padding = 0
}
