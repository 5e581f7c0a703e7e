package com.sysafen.ezteditor.core.common

import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.zip.ZipInputStream

/**
 * Finds out whether an Office file is password protected and removes the protection the app can
 * undo before the engines open it.
 *
 * Encrypted OOXML (Agile and Standard) is decrypted with [Ecma376Decryptor]. HWP goes through
 * [HwpPasswordDecryptor]. Encrypted .doc, .xls, .ppt, ODF and HWPX are recognised, so the user is
 * asked for a password, but are then reported as [OfficeCryptoException.Unsupported].
 */
object OfficeCrypto {
    /** What [probe] found: the protection kind, and whether a password is needed to read the file. */
    data class Protection(val type: OfficeProtectionType, val passwordRequired: Boolean)

    private val NONE = Protection(OfficeProtectionType.NONE, false)

    /** Looks at the container of [bytes] (and [name]'s extension for the prompt) without decrypting. */
    fun probe(bytes: ByteArray, name: String): Protection {
        if (CfbContainer.isCfb(bytes)) {
            val cfb = runCatching { CfbContainer.parse(bytes) }.getOrNull() ?: return NONE
            return when {
                cfb.has("EncryptionInfo") && cfb.has("EncryptedPackage") -> Protection(OfficeProtectionType.OOXML, true)
                cfb.has("WordDocument") -> Protection(OfficeProtectionType.DOC, docEncrypted(cfb))
                cfb.has("Workbook") || cfb.has("Book") -> Protection(OfficeProtectionType.XLS, xlsEncrypted(cfb))
                cfb.has("PowerPoint Document") -> Protection(OfficeProtectionType.PPT, pptEncrypted(cfb))
                cfb.has("FileHeader") -> Protection(OfficeProtectionType.HWP, hwpEncrypted(cfb))
                else -> NONE
            }
        }
        if (bytes.size >= 4 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()) {
            val encrypted = zipManifestEncrypted(bytes)
            val hwpx = DocKind.extOf(name) == "hwpx"
            return when {
                !encrypted -> NONE
                hwpx -> Protection(OfficeProtectionType.HWPX, true)
                else -> Protection(OfficeProtectionType.ODF, true)
            }
        }
        return NONE
    }

    /**
     * The plain bytes of [bytes]: unchanged when unprotected, decrypted with [password] otherwise.
     * Throws [OfficeCryptoException.PasswordRequired] when protected and [password] is null,
     * [OfficeCryptoException.WrongPassword] when it doesn't fit.
     */
    fun prepare(bytes: ByteArray, name: String, password: String?): ByteArray {
        val protection = probe(bytes, name)
        if (!protection.passwordRequired) return bytes
        val label = formatLabel(protection.type, name)
        if (password == null) throw OfficeCryptoException.PasswordRequired(label)
        return when (protection.type) {
            OfficeProtectionType.OOXML -> Ecma376Decryptor.decrypt(bytes, password)
            OfficeProtectionType.HWP -> HwpPasswordDecryptor.decrypt(bytes, password)
            else -> throw OfficeCryptoException.Unsupported(label, "password-protected $label files cannot be opened")
        }
    }

    /** The name shown in the password prompt, e.g. "Word" for a protected .docx. */
    private fun formatLabel(type: OfficeProtectionType, name: String): String = when (type) {
        OfficeProtectionType.OOXML -> when (DocKind.extOf(name)) {
            "xlsx", "xlsm" -> "Excel"
            "pptx", "pptm" -> "PowerPoint"
            "docx", "docm" -> "Word"
            else -> "Office"
        }
        OfficeProtectionType.DOC -> "Word"
        OfficeProtectionType.XLS -> "Excel"
        OfficeProtectionType.PPT -> "PowerPoint"
        OfficeProtectionType.ODF -> "OpenDocument"
        OfficeProtectionType.HWP, OfficeProtectionType.HWPX -> "HWP"
        OfficeProtectionType.NONE -> "Office"
    }

    /** Word's FIB: identifier 0xA5EC, and bit 0x0100 of the flags word marks encryption. */
    private fun docEncrypted(cfb: CfbContainer): Boolean {
        val fib = runCatching { cfb.stream("WordDocument") }.getOrNull() ?: return false
        if (fib.size < 12 || u16(fib, 0) != 0xA5EC) return false
        return u16(fib, 0x0A) and 0x0100 != 0
    }

    /** A FILEPASS record (0x002F) in the workbook globals, before their EOF record (0x000A). */
    private fun xlsEncrypted(cfb: CfbContainer): Boolean {
        val book = runCatching { if (cfb.has("Workbook")) cfb.stream("Workbook") else cfb.stream("Book") }.getOrNull()
            ?: return false
        var off = 0
        while (off + 4 <= book.size) {
            val type = u16(book, off)
            val length = u16(book, off + 2)
            if (type == 0x002F) return true
            if (type == 0x000A) return false
            off += 4 + length
        }
        return false
    }

    /** The CurrentUser atom's header token is 0xF3D1C4DF for an encrypted presentation. */
    private fun pptEncrypted(cfb: CfbContainer): Boolean {
        if (cfb.has("EncryptedSummary")) return true
        val user = runCatching { cfb.stream("Current User") }.getOrNull() ?: return false
        return user.size >= 16 && u32(user, 12) == 0xF3D1C4DFL
    }

    /** Bit 1 of the properties at 0x24 of the HWP FileHeader. */
    private fun hwpEncrypted(cfb: CfbContainer): Boolean {
        val header = runCatching { cfb.stream("FileHeader") }.getOrNull() ?: return false
        return header.size >= 0x28 && u32(header, 0x24) and 0x2L != 0L
    }

    /** An ODF-style manifest that lists encryption data for any entry. */
    private fun zipManifestEncrypted(bytes: ByteArray): Boolean = runCatching {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.name.lowercase(Locale.ROOT) == "meta-inf/manifest.xml") {
                    val text = String(zip.readBytes(), Charsets.UTF_8)
                    return@runCatching text.contains("encryption-data")
                }
            }
            false
        }
    }.getOrDefault(false)
}
