package tree

import java.nio.ByteBuffer

/**
 * Address of a node inside a hash tree. reflow.ReflowUtils feeds [toBytes] to the keyed PRF,
 * changing only [padding] (0 key, 1 left mask, 2 right mask) to get three different outputs.
 */
abstract class NodeDescriptor(
    @JvmField val height: Int,
    @JvmField val seed: Long,
    @JvmField val level: Int,
    @JvmField val counter: Int,
    @JvmField val padding: Int,
) {
    /** Tells the address kinds apart in [toBytes]. */
    protected abstract val type: Int

    /** Index of the node within its level; kinds without one write 0. */
    protected open val nodeIndex: Int get() = 0

    /**
     * The address as 32 big-endian bytes: height, seed (8 bytes), type, level, counter,
     * index, padding.
     */
    fun toBytes(): ByteArray = ByteBuffer.allocate(32)
        .putInt(height).putLong(seed).putInt(type).putInt(level)
        .putInt(counter).putInt(nodeIndex).putInt(padding)
        .array()
}
