package tables

/**
 * A fixed-size table of int slots indexed by a small key such as a character code (128 slots
 * cover ASCII, 256 a byte). Every slot starts at [fill], so a key never stored reads as that value
 * (by default -1, "no entry").
 */
class SizedTable @JvmOverloads constructor(size: Int, @JvmField val fill: Int = -1) {

    /** The slots; index with the key. */
    @JvmField
    val values = IntArray(size).also { it.fill(fill) }
}
