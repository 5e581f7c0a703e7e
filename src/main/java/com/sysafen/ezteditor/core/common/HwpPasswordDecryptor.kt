package com.sysafen.ezteditor.core.common

object HwpPasswordDecryptor {
    // Chưa giải mã HWP: tệp có cờ mã hóa (bit 1 của properties trong FileHeader)
    // bị báo Unsupported, còn lại trả nguyên bytes.
    @Throws(
        OfficeCryptoException.Corrupt::class,
        OfficeCryptoException.Unsupported::class,
        OfficeCryptoException.WrongPassword::class,
    )
    fun decrypt(bytes: ByteArray, password: String): ByteArray {
        // This is checked before parsing, so an empty password fails even for unencrypted files.
        if (password.isEmpty()) throw OfficeCryptoException.WrongPassword()
        val header = CfbContainer.parse(bytes).stream("FileHeader")
        // A header this short cannot hold properties at 0x24 and version at 0x2C, so the file is
        // treated as unencrypted.
        if (header.size < 0x30) return bytes
        val properties = u32(header, 0x24)
        if (properties and 0x2L == 0L) return bytes
        val version = u32(header, 0x2C)
        throw OfficeCryptoException.Unsupported(
            "HWP",
            "mã hóa HWP EncryptVersion=" + version + " chưa được Hancom công bố"
        )
    }
}
