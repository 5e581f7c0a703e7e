package hex

/** Writes numbers as lower-case hex digits into byte buffers (ASCII). */
object HexWriter {

    private val DIGITS = "0123456789abcdef".toByteArray()

    /**
     * Writes bytes [startByte] until [endByte] of [value], counted from its most significant byte
     * (0) to its least (7), as two hex digits each into [dest] from [destOffset]. Example: bytes 0
     * to 4 of 0x0123456789ABCDEF give "01234567".
     */
    @JvmStatic
    fun writeHex(value: Long, destOffset: Int, startByte: Int, endByte: Int, dest: ByteArray) {
        var pos = destOffset
        for (i in startByte until endByte) {
            val b = ((value ushr ((7 - i) * 8)) and 0xFF).toInt()
            dest[pos++] = DIGITS[b ushr 4]
            dest[pos++] = DIGITS[b and 0x0F]
        }
    }
}
