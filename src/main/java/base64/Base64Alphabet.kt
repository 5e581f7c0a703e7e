package base64

/**
 * The 64 characters a Base64 variant writes, index by index, and whether it pads the last
 * block with '='. app.util3.ViewUtils.encodeBase64Block reads [alphabet] and [usePadding];
 * decodeBase64 turns characters back into their 6-bit values through [decodeChar].
 */
class Base64Alphabet(@JvmField val alphabet: CharArray, @JvmField val usePadding: Boolean) {

    /** Index of each character in [alphabet], -1 for characters it does not hold. */
    private val values = IntArray(128) { -1 }.also { table ->
        alphabet.forEachIndexed { index, c -> if (c.code < 128) table[c.code] = index }
    }

    /** The 6-bit value of [c]; a character outside the alphabet is rejected. */
    fun decodeChar(c: Char): Int {
        val value = if (c.code < 128) values[c.code] else -1
        if (value < 0) throw IllegalArgumentException("illegal character '$c'")
        return value
    }
}
