package tree

/**
 * A node of a hash tree: its [height] above the leaves (leaves are 0) and its hash [data].
 */
class TreeNode(@JvmField val height: Int, @JvmField val data: ByteArray)
