package tree

/**
 * Address of a node in the main hash tree, built from a [NodeBuilder]; [index] is the node's
 * position within its level.
 */
class RootNode(builder: NodeBuilder) : NodeDescriptor(
    builder.height, builder.seed, builder.level, builder.counter, builder.padding,
) {
    @JvmField
    val index: Int = builder.index

    override val type: Int get() = 2

    override val nodeIndex: Int get() = index
}
