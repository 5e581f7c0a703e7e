package com.sysafen.ezteditor.core.common

import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.zip.ZipInputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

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

    /**
     * Encrypts the OOXML package [clear] with [password] the way Office does (ECMA-376 Agile:
     * AES-256-CBC, SHA-512, 100000 spins, HMAC integrity) and wraps it in a compound file with
     * the EncryptionInfo, EncryptedPackage and DataSpaces streams. [prepare] with the same
     * password gives [clear] back.
     */
    fun protectOoxml(clear: ByteArray, password: String): ByteArray {
        val random = SecureRandom()
        fun bytes(n: Int) = ByteArray(n).also(random::nextBytes)
        val keySalt = bytes(16)
        val passwordSalt = bytes(16)
        val secretKey = bytes(32)

        // Package: 8-byte size, then 4096-byte segments, each with its own IV.
        val pkg = java.io.ByteArrayOutputStream(clear.size + 4104)
        pkg.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(clear.size.toLong()).array())
        var offset = 0
        var segment = 0
        while (offset < clear.size) {
            val end = minOf(offset + SEGMENT, clear.size)
            val plain = clear.copyOfRange(offset, end).let { it.copyOf((it.size + 15) / 16 * 16) }
            pkg.write(aes(secretKey, iv(keySalt, le32(segment)), plain))
            offset = end
            segment++
        }
        val encryptedPackage = pkg.toByteArray()

        val hmacKey = bytes(64)
        val hmacValue = Mac.getInstance("HmacSHA512").run {
            init(SecretKeySpec(hmacKey, "HmacSHA512"))
            doFinal(encryptedPackage)
        }
        val encryptedHmacKey = aes(secretKey, iv(keySalt, INTEGRITY_KEY_BLOCK), hmacKey)
        val encryptedHmacValue = aes(secretKey, iv(keySalt, INTEGRITY_VALUE_BLOCK), hmacValue)

        val hash = Ecma376Decryptor.agileIteratedHash(password, passwordSalt, "SHA512", SPIN_COUNT)
        val verifier = bytes(16)
        val verifierHash = MessageDigest.getInstance("SHA-512").digest(verifier)
        fun keyFor(block: ByteArray) = Ecma376Decryptor.agileKey(hash, block, "SHA512", 256)
        val encryptedVerifierInput = aes(keyFor(VERIFIER_INPUT_BLOCK), passwordSalt, verifier)
        val encryptedVerifierHash = aes(keyFor(VERIFIER_HASH_BLOCK), passwordSalt, verifierHash)
        val encryptedKeyValue = aes(keyFor(ENCRYPTED_KEY_BLOCK), passwordSalt, secretKey)

        val b64 = Base64.getEncoder()
        val params = "saltSize=\"16\" blockSize=\"16\" keyBits=\"256\" hashSize=\"64\" cipherAlgorithm=\"AES\" " +
            "cipherChaining=\"ChainingModeCBC\" hashAlgorithm=\"SHA512\""
        val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n" +
            "<encryption xmlns=\"http://schemas.microsoft.com/office/2006/encryption\" " +
            "xmlns:p=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">" +
            "<keyData $params saltValue=\"${b64.encodeToString(keySalt)}\"/>" +
            "<dataIntegrity encryptedHmacKey=\"${b64.encodeToString(encryptedHmacKey)}\" " +
            "encryptedHmacValue=\"${b64.encodeToString(encryptedHmacValue)}\"/>" +
            "<keyEncryptors><keyEncryptor uri=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">" +
            "<p:encryptedKey spinCount=\"$SPIN_COUNT\" $params saltValue=\"${b64.encodeToString(passwordSalt)}\" " +
            "encryptedVerifierHashInput=\"${b64.encodeToString(encryptedVerifierInput)}\" " +
            "encryptedVerifierHashValue=\"${b64.encodeToString(encryptedVerifierHash)}\" " +
            "encryptedKeyValue=\"${b64.encodeToString(encryptedKeyValue)}\"/>" +
            "</keyEncryptor></keyEncryptors></encryption>"
        val info = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort(4).putShort(4).putInt(0x40).array() +
            xml.toByteArray(Charsets.UTF_8)

        return CfbWriter.write(
            linkedMapOf(
                "EncryptionInfo" to info,
                "EncryptedPackage" to encryptedPackage,
                "\u0006DataSpaces/Version" to dataSpacesVersion(),
                "\u0006DataSpaces/DataSpaceMap" to dataSpaceMap(),
                "\u0006DataSpaces/DataSpaceInfo/StrongEncryptionDataSpace" to dataSpaceDefinition(),
                "\u0006DataSpaces/TransformInfo/StrongEncryptionTransform/\u0006Primary" to transformInfo(),
            ),
        )
    }

    private const val SEGMENT = 4096
    private const val SPIN_COUNT = 100_000
    private val VERIFIER_INPUT_BLOCK = byteArrayOf(0xfe.toByte(), 0xa7.toByte(), 0xd2.toByte(), 0x76, 0x3b, 0x4b, 0x9e.toByte(), 0x79)
    private val VERIFIER_HASH_BLOCK = byteArrayOf(0xd7.toByte(), 0xaa.toByte(), 0x0f, 0x6d, 0x30, 0x61, 0x34, 0x4e)
    private val ENCRYPTED_KEY_BLOCK = byteArrayOf(0x14, 0x6e, 0x0b, 0xe7.toByte(), 0xab.toByte(), 0xac.toByte(), 0xd0.toByte(), 0xd6.toByte())
    private val INTEGRITY_KEY_BLOCK = byteArrayOf(0x5f, 0xb2.toByte(), 0xad.toByte(), 0x01, 0x0c, 0xb9.toByte(), 0xe1.toByte(), 0xf6.toByte())
    private val INTEGRITY_VALUE_BLOCK = byteArrayOf(0xa0.toByte(), 0x67, 0x7f, 0x02, 0xb2.toByte(), 0x2c, 0x84.toByte(), 0x33)

    /** IV: the first 16 bytes of SHA-512(salt + block). */
    private fun iv(salt: ByteArray, block: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-512").digest(salt + block).copyOf(16)

    private fun le32(value: Int): ByteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()

    /** AES-CBC without padding; [data] is a whole number of 16-byte blocks. */
    private fun aes(key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/NoPadding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }

    // ---- DataSpaces streams (MS-OFFCRYPTO 2.1): mark EncryptedPackage as strongly encrypted ----

    private class LeWriter {
        val out = java.io.ByteArrayOutputStream()
        fun int(v: Int) = apply { out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()) }
        fun short(v: Int) = apply { out.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(v.toShort()).array()) }
        /** UNICODE-LP-P4: byte length, UTF-16LE text, padded to 4 bytes. */
        fun str(s: String) = apply {
            val b = s.toByteArray(Charsets.UTF_16LE)
            int(b.size)
            out.write(b)
            out.write(ByteArray((4 - b.size % 4) % 4))
        }
        fun bytes() = out.toByteArray()
    }

    private fun dataSpacesVersion(): ByteArray =
        LeWriter().str("Microsoft.Container.DataSpaces").short(1).short(0).short(1).short(0).short(1).short(0).bytes()

    private fun dataSpaceMap(): ByteArray {
        val entry = LeWriter().int(1).int(0).str("EncryptedPackage").str("StrongEncryptionDataSpace").bytes()
        return LeWriter().int(8).int(1).int(entry.size + 4).also { it.out.write(entry) }.bytes()
    }

    private fun dataSpaceDefinition(): ByteArray = LeWriter().int(8).int(1).str("StrongEncryptionTransform").bytes()

    private fun transformInfo(): ByteArray {
        val id = "{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}"
        val idBytes = LeWriter().str(id).bytes()
        return LeWriter()
            .int(8 + idBytes.size).int(1).str(id)
            .str("Microsoft.Container.EncryptionTransform")
            .short(1).short(0).short(1).short(0).short(1).short(0)
            .int(0).int(0).int(0).int(4)
            .bytes()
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
