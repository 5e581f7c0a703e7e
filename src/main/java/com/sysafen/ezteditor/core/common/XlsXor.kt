package com.sysafen.ezteditor.core.common

/**
 * Logic XOR mã hoá `.xls` (XOR cơ bản của BIFF8).
 *
 * - Mật khẩu cắt 15 ký tự trước khi băm (XOR dùng tối đa 15 ký tự).
 */
object XlsXor {

    private val pad = intArrayOf(
        0xBB, 0xFF, 0xFF, 0xBA, 0xFF, 0xFF, 0xB9, 0x80,
        0x00, 0xBE, 0x0F, 0x00, 0xBF, 0x0F, 0x00,
    )

    private val initialCode = intArrayOf(
        0xE1F0, 0x1D0F, 0xCC9C, 0x84C0, 0x110C, 0x0E10,
        0xF1CE, 0x313E, 0x1872, 0xE139, 0xD40F, 0x84F9,
        0x280C, 0xA96A, 0x4EC3,
    )

    // 15 × 7 = 105 phần tử.
    private val matrix = intArrayOf(
        0xAEFC, 0x4DD9, 0x9BB2, 0x2745, 0x4E8A, 0x9D14, 0x2A09, 0x7B61,
        0xF6C2, 0xFDA5, 0xEB6B, 0xC6F7, 0x9DCF, 0x2BBF, 0x4563, 0x8AC6,
        0x05AD, 0x0B5A, 0x16B4, 0x2D68, 0x5AD0, 0x0375, 0x06EA, 0x0DD4,
        0x1BA8, 0x3750, 0x6EA0, 0xDD40, 0xD849, 0xA0B3, 0x5147, 0xA28E,
        0x553D, 0xAA7A, 0x44D5, 0x6F45, 0xDE8A, 0xAD35, 0x4A4B, 0x9496,
        0x390D, 0x721A, 0xEB23, 0xC667, 0x9CEF, 0x29FF, 0x53FE, 0xA7FC,
        0x5FD9, 0x47D3, 0x8FA6, 0x0F6D, 0x1EDA, 0x3DB4, 0x7B68, 0xF6D0,
        0xB861, 0x60E3, 0xC1C6, 0x93AD, 0x377B, 0x6EF6, 0xDDEC, 0x45A0,
        0x8B40, 0x06A1, 0x0D42, 0x1A84, 0x3508, 0x6A10, 0xAA51, 0x4483,
        0x8906, 0x022D, 0x045A, 0x08B4, 0x1168, 0x76B4, 0xED68, 0xCAF1,
        0x85C3, 0x1BA7, 0x374E, 0x6E9C, 0x3730, 0x6E60, 0xDCC0, 0xA9A1,
        0x4363, 0x86C6, 0x1DAD, 0x3331, 0x6662, 0xCCC4, 0x89A9, 0x0373,
        0x06E6, 0x0DCC, 0x1021, 0x2042, 0x4084, 0x8108, 0x1231, 0x2462,
        0x48C4,
    )

    private fun createKey(shortPassword: String): Int {
        if (shortPassword.isEmpty()) return 0x0000
        // Callers pass 1 to 15 characters; initialCode holds one entry per possible length.
        var key = initialCode[shortPassword.length - 1]
        // Starts at the last matrix entry, 104, and drops seven per character, so a 15-character
        // key uses all 105.
        var currentElement = 0x68
        for (ch in shortPassword.reversed()) {
            var char = ch.code
            for (bit in 0 until 7) {
                // Only the low seven bits of each code count: bit 0x40 is read, then the next bit
                // shifts into it.
                if (char and 0x40 != 0) key = key xor matrix[currentElement]
                char = char shl 1
                currentElement--
            }
        }
        return key and 0xFFFF
    }

    private fun ror(value: Int, bits: Int): Int {
        val left = 8 - bits
        return ((value shl left) or (value ushr bits)) and 0xFF
    }

    private fun xorRor(byte1: Int, byte2: Int): Int = ror(byte1 xor byte2, 1)

    /**
     * Dựng mảng XOR 16 byte; đồng thời xác thực băm mật khẩu:
     * sai mật khẩu → [OfficeCryptoException.WrongPassword].
     */
    @Suppress("NestedBlockDepth")
    @Throws(OfficeCryptoException.WrongPassword::class)
    fun createArray(password: String, expectedHash: Int): IntArray {
        val key = password.take(15)
        val actualHash = createKey(key)
        // The hash is checked before any key bytes are built, so a wrong password yields no array.
        if (actualHash != expectedHash) throw OfficeCryptoException.WrongPassword()

        val pwarray = IntArray(16)
        var index = key.length
        // An odd length puts a pad entry at slot length and the last character below it, leaving
        // an even count for the pair loop.
        if (index % 2 == 1) {
            pwarray[index--] = xorRor(pad[0], (actualHash ushr 8) and 0xFF)
            pwarray[index] = xorRor(key[index].code and 0xFF, actualHash and 0xFF)
        }
        // Slots fill downward in pairs; odd slots mix with the hash's high byte, even slots with
        // its low byte.
        while (index > 0) {
            pwarray[--index] = xorRor(key[index].code and 0xFF, (actualHash ushr 8) and 0xFF)
            pwarray[--index] = xorRor(key[index].code and 0xFF, actualHash and 0xFF)
        }
        // Phần còn lại được lấp bằng pad, ghi từ cuối mảng xuống.
        index = 15
        var padIndex = 15 - key.length
        // Example: a 2-character key puts pad[13] down to pad[0] into slots 15 to 2.
        while (padIndex > 0) {
            pwarray[index--] = xorRor(pad[padIndex--], (actualHash ushr 8) and 0xFF)
            pwarray[index--] = xorRor(pad[padIndex--], actualHash and 0xFF)
        }
        return pwarray
    }

    /**
     * Giải mã in-place vùng từ [payloadStart] đến [payloadEnd] (exclusive);
     * chỉ số khoá bắt đầu tại `((if (encrypting) 4 else 0) + payloadEnd) % 16`.
     */
    @Throws(OfficeCryptoException.Corrupt::class)
    fun decryptRange(
        bytes: ByteArray,
        payloadStart: Int,
        payloadEnd: Int,
        xorArray: IntArray,
        encrypting: Boolean,
    ) {
        if (payloadStart < 0 || payloadEnd < payloadStart || payloadEnd > bytes.size) {
            throw OfficeCryptoException.Corrupt("Vùng XOR BIFF không hợp lệ")
        }
        // Example: a range ending at 20 starts at key slot 4 when decrypting and 8 when
        // encrypting.
        var arrayIndex = ((if (encrypting) 4 else 0) + payloadEnd) % 16
        for (index in payloadStart until payloadEnd) {
            // The byte is masked to 0..255 before the XOR, so sign bits never reach the rotate.
            bytes[index] = (ror(bytes[index].toInt() and 0xFF xor xorArray[arrayIndex], 5))
                .toByte()
            if (++arrayIndex == 16) arrayIndex = 0
        }
    }

    /**
     * Kiểm tra mật khẩu: so verifier tính từ mật khẩu với [verificationBytes].
     */
    fun verify(password: String, verificationBytes: Int): Boolean {
        val key = password.take(15)
        val codes = key.map { it.code and 0xFF }

        // Characters last to first, then the length last: "ab" gives ['b', 'a', 2].
        val xor1 = (listOf(codes.size) + codes).reversed()

        var wDecryptionVerifier = 0
        for (value in xor1) {
            val lowBit = if (wDecryptionVerifier and 0x4000 != 0) 0x0001 else 0x0000
            val rotated = (wDecryptionVerifier shl 1 and 0x7FFF) or lowBit
            wDecryptionVerifier = rotated xor value
        }
        return (wDecryptionVerifier xor 0xCE4B) == verificationBytes
    }
}
