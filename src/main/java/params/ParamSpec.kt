package params

/**
 * Sizes of a hash tree: [digestSize] is the byte length of every node, [leafCount] the number
 * of leaves combined into the root by reflow.ReflowUtils.computeRoot.
 */
class ParamSpec(@JvmField val digestSize: Int, @JvmField val leafCount: Int)
