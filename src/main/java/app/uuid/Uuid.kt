/*
 * Holds a 128-bit UUID as two longs, with value equality, unsigned ordering and the 36-character
 * hyphenated hex form.
 */
package app.uuid

import hex.HexWriter
import java.io.Serializable
import text.CharsetConstants

class Uuid(
    val mostSignificantBits: Long,
    val leastSignificantBits: Long,
) : Comparable<Uuid>, Serializable {

    /**
     * The halves are compared as unsigned numbers, the high half first, so 0x8000000000000000
     * sorts after 0x7FFFFFFFFFFFFFFF instead of before it.
     */
    override fun compareTo(other: Uuid) = when {
        mostSignificantBits != other.mostSignificantBits ->
            mostSignificantBits.toULong().compareTo(other.mostSignificantBits.toULong())
        else ->
            leastSignificantBits.toULong().compareTo(other.leastSignificantBits.toULong())
    }

    override fun equals(other: Any?): Boolean =
        this === other ||
            (
                other is Uuid &&
                    this.mostSignificantBits == other.mostSignificantBits &&
                    this.leastSignificantBits == other.leastSignificantBits
                )

    /**
     * UUIDs with equal halves have equal XOR, so the hash agrees with equals.
     */
    override fun hashCode(): Int = (mostSignificantBits xor leastSignificantBits).hashCode()

    /**
     * Two hex characters per byte: bytes 0 to 4 of the high half fill positions 0 to 7, and the
     * later groups follow with hyphens at 8, 13, 18 and 23, filling all 36 bytes.
     */
    override fun toString(): String {
        val bytes = ByteArray(36)
        HexWriter.writeHex(mostSignificantBits, 0, 0, 4, bytes) // time_low
        bytes[8] = '-'.code.toByte()
        HexWriter.writeHex(mostSignificantBits, 9, 4, 6, bytes) // time_mid
        bytes[13] = '-'.code.toByte()
        HexWriter.writeHex(mostSignificantBits, 14, 6, 8, bytes) // time_hi_and_version
        bytes[18] = '-'.code.toByte()
        HexWriter.writeHex(leastSignificantBits, 19, 0, 2, bytes) // clock_seq
        bytes[23] = '-'.code.toByte()
        HexWriter.writeHex(leastSignificantBits, 24, 2, 8, bytes) // node
        return String(bytes, CharsetConstants.DEFAULT)
    }

    companion object {
        val NIL = Uuid(0L, 0L)
    }
}
