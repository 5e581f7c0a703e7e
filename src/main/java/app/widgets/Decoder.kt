package app.widgets

/**
 * A byte-sequence state machine for one character encoding, read by [PoolBuffer.readBits4]:
 * [classTable] maps each byte value to a class, [stateTable] maps (state, class) to the next
 * state (row per state, [classCount] columns), and [charLengths] gives the byte length of a
 * character by the class of its first byte. Both tables pack eight 4-bit entries per int, low
 * nibble first.
 */
class Decoder(
    @JvmField val classTable: PackedTable,
    @JvmField val classCount: Int,
    @JvmField val stateTable: PackedTable,
    @JvmField val charLengths: IntArray,
) {
    /** Eight 4-bit entries per int: entry i sits in bits 4 * (i % 8) of data[i / 8]. */
    class PackedTable(@JvmField val data: IntArray)
}
