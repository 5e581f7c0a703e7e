/*
 * Decrypts a password-protected OOXML package stored in a compound-file container and returns the
 * plain ZIP bytes. decrypt reads the version pair at the start of the EncryptionInfo stream, then
 * hands off to the Agile path (4.4) or the Standard path (minor 2). Any other pair raises
 * Unsupported. Both paths turn the password into a key by iterated hashing and check that key
 * against an encrypted verifier before touching the package. Each then AES-decrypts the
 * EncryptedPackage stream, trims it to the size stored at its start and checks for a ZIP
 * signature.
 */
package com.sysafen.ezteditor.core.common

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object Ecma376Decryptor {
    /**
     * Applies only on the Agile path, before the stream is turned into a string and scanned with
     * regexes.
     */
    private const val MAX_ENCRYPTION_INFO = 4 * 1024 * 1024
    /**
     * The declared plain size is checked against this 512 MiB cap in both paths before any output
     * buffer is allocated.
     */
    private const val MAX_DECRYPTED_BYTES = 512L * 1024 * 1024
    /**
     * Upper bound for spinCount, which sets how many times agileIteratedHash loops.
     */
    private const val MAX_SPIN_COUNT = 10_000_000
    /**
     * Plaintext bytes per Agile package segment; each segment gets its own IV derived from its
     * index.
     */
    private const val AGILE_SEGMENT_BYTES = 4096

    // Block keys defined by the Agile encryption scheme.
    private val verifierInputBlock = byteArrayOf(0xfe.toByte(), 0xa7.toByte(), 0xd2.toByte(), 0x76.toByte(), 0x3b.toByte(), 0x4b.toByte(), 0x9e.toByte(), 0x79.toByte())
    /**
     * agileKey appends this block, or one of the other two next to it, to the iterated password
     * hash, so one password yields a different key for each purpose.
     */
    private val verifierHashBlock = byteArrayOf(0xd7.toByte(), 0xaa.toByte(), 0x0f.toByte(), 0x6d.toByte(), 0x30.toByte(), 0x61.toByte(), 0x34.toByte(), 0x4e.toByte())
    private val encryptedKeyBlock = byteArrayOf(0x14.toByte(), 0x6e.toByte(), 0x0b.toByte(), 0xe7.toByte(), 0xab.toByte(), 0xac.toByte(), 0xd0.toByte(), 0xd6.toByte())
    /**
     * Unlike the three blocks above, the two integrity blocks are hashed with the package salt and
     * yield IVs, not keys, in verifyAgileIntegrity.
     */
    private val integrityKeyBlock = byteArrayOf(0x5f.toByte(), 0xb2.toByte(), 0xad.toByte(), 0x01.toByte(), 0x0c.toByte(), 0xb9.toByte(), 0xe1.toByte(), 0xf6.toByte())
    private val integrityValueBlock = byteArrayOf(0xa0.toByte(), 0x67.toByte(), 0x7f.toByte(), 0x02.toByte(), 0xb2.toByte(), 0x2c.toByte(), 0x84.toByte(), 0x33.toByte())

    /**
     * The 8-byte minimum covers the version pair read at offsets 0 and 2 plus the 4 bytes both
     * paths skip. Minor 3 with major 3 or 4 is rejected as Extensible Encryption, not as an
     * unknown pair.
     */
    fun decrypt(fileBytes: ByteArray, password: String): ByteArray {
        val cfb = CfbContainer.parse(fileBytes)
        val encryptionInfo = cfb.stream("EncryptionInfo")
        val encryptedPackage = cfb.stream("EncryptedPackage")
        if (encryptionInfo.size < 8) throw OfficeCryptoException.Corrupt("EncryptionInfo bị cắt cụt")
        val major = u16(encryptionInfo, 0)
        val minor = u16(encryptionInfo, 2)
        return when {
            major == 4 && minor == 4 -> decryptAgile(encryptionInfo, encryptedPackage, password)
            major in 2..4 && minor == 2 -> decryptStandard(encryptionInfo, encryptedPackage, password)
            major in 3..4 && minor == 3 -> throw OfficeCryptoException.Unsupported("OOXML", "Extensible Encryption")
            else -> throw OfficeCryptoException.Unsupported("OOXML", "EncryptionInfo $major:$minor")
        }
    }

    /**
     * Works in two stages: the password unlocks a verifier and an encrypted secret key, and that
     * secret key, not the password, decrypts the package and the integrity data.
     */
    private fun decryptAgile(encryptionInfo: ByteArray, encryptedPackage: ByteArray, password: String): ByteArray {
        if (encryptionInfo.size > MAX_ENCRYPTION_INFO) throw OfficeCryptoException.Corrupt("EncryptionInfo Agile quá lớn")
        // The XML descriptor starts after the 4-byte version pair and a further 4 bytes.
        val xml = String(encryptionInfo, 8, encryptionInfo.size - 8, Charsets.UTF_8)
        val keyData = tagAttributes(xml, "keyData")
        val encryptedKey = tagAttributes(xml, "encryptedKey")
        val dataIntegrity = tagAttributes(xml, "dataIntegrity", required = false)
        requireAesCbc(keyData, "keyData")
        requireAesCbc(encryptedKey, "encryptedKey")

        val passwordSalt = base64(encryptedKey, "saltValue")
        val passwordHash = required(encryptedKey, "hashAlgorithm")
        // An integer outside the range gives Unsupported, while a non-integer gives Corrupt (see
        // parseIntAttribute).
        val spinCount = parseIntAttribute(encryptedKey, "spinCount", 0, MAX_SPIN_COUNT)
        // Any value in 128..256 passes here. A length AES cannot use fails later in Cipher.init,
        // and aesDecryptCbc reports that as Corrupt.
        val passwordKeyBits = parseIntAttribute(encryptedKey, "keyBits", 128, 256)
        // Must be exactly 16, which matches the 16-byte IV that aesDecryptCbc requires.
        val passwordBlockSize = parseIntAttribute(encryptedKey, "blockSize", 16, 16)
        val encryptedVerifierInput = base64(encryptedKey, "encryptedVerifierHashInput")
        val encryptedVerifierHash = base64(encryptedKey, "encryptedVerifierHashValue")
        val encryptedSecretKey = base64(encryptedKey, "encryptedKeyValue")

        // This one iterated hash feeds all three agileKey derivations below.
        val base = agileIteratedHash(password, passwordSalt, passwordHash, spinCount)
        val verifierInputKey = agileKey(base, verifierInputBlock, passwordHash, passwordKeyBits)
        val verifierHashKey = agileKey(base, verifierHashBlock, passwordHash, passwordKeyBits)
        // The salt is cut or padded with 0x36 to 16 bytes; a 16-byte salt is used as is.
        val passwordIv = normalize(passwordSalt, passwordBlockSize, 0x36)
        val verifierInput = aesDecryptCbc(encryptedVerifierInput, verifierInputKey, passwordIv)
        val verifierHash = aesDecryptCbc(encryptedVerifierHash, verifierHashKey, passwordIv)
        val expected = digest(passwordHash, verifierInput)
        // The decrypted hash is padded to whole AES blocks, so a 20-byte SHA-1 value arrives as 32
        // bytes. Only the first expected.size bytes are compared.
        if (!constantTimePrefixEquals(expected, verifierHash)) throw OfficeCryptoException.WrongPassword()
        val secretKey = aesDecryptCbc(encryptedSecretKey, agileKey(base, encryptedKeyBlock, passwordHash, passwordKeyBits), passwordIv)
            .copyOf(passwordKeyBits / 8)

        val packageSalt = base64(keyData, "saltValue")
        val packageHash = required(keyData, "hashAlgorithm")
        val packageBlockSize = parseIntAttribute(keyData, "blockSize", 16, 16)
        val packageKeyBits = parseIntAttribute(keyData, "keyBits", 128, 256)
        if (secretKey.size != packageKeyBits / 8) throw OfficeCryptoException.Corrupt("Độ dài khóa Agile không khớp")

        // The HMAC is checked only when a dataIntegrity element exists. It covers the whole
        // encrypted stream, including its 8-byte size prefix, and runs before any decryption.
        if (dataIntegrity.isNotEmpty()) {
            verifyAgileIntegrity(
                key = secretKey,
                salt = packageSalt,
                hashAlgorithm = packageHash,
                blockSize = packageBlockSize,
                encryptedHmacKey = base64(dataIntegrity, "encryptedHmacKey"),
                encryptedHmacValue = base64(dataIntegrity, "encryptedHmacValue"),
                data = encryptedPackage,
            )
        }

        if (encryptedPackage.size < 8) throw OfficeCryptoException.Corrupt("EncryptedPackage bị cắt cụt")
        val size = u64(encryptedPackage, 0)
        // A zero or negative size is rejected here, as is anything above the cap.
        if (size <= 0L || size > MAX_DECRYPTED_BYTES || size > Int.MAX_VALUE) {
            throw OfficeCryptoException.Corrupt("Kích thước OOXML sau giải mã không hợp lệ")
        }
        val output = ByteArray(size.toInt())
        var packageOffset = 8
        var written = 0
        var block = 0
        // The package is encrypted in fixed-size segments, each with its own IV.
        while (written < output.size) {
            // Trace for size 5000 with 16-byte blocks: segment 0 decrypts 4096 bytes, and segment
            // 1 has clear 904, rounded up to 912 encrypted bytes. So 8 + 4096 + 912 bytes of the
            // stream must exist.
            val clear = minOf(AGILE_SEGMENT_BYTES, output.size - written)
            val encryptedLength = roundUp(clear, packageBlockSize)
            val end = packageOffset + encryptedLength
            if (end.toLong() > encryptedPackage.size.toLong()) throw OfficeCryptoException.Corrupt("EncryptedPackage Agile bị cắt cụt")
            // The IV is the hash of the package salt plus the little-endian segment index,
            // counting from 0, cut or padded to the block size.
            val iv = normalize(digest(packageHash, packageSalt + le32(block)), packageBlockSize, 0x36)
            val decrypted = aesDecryptCbc(encryptedPackage.copyOfRange(packageOffset, end), secretKey, iv)
            // Only the clear bytes are kept, so the padding of the last segment is dropped.
            decrypted.copyInto(output, written, 0, clear)
            written += clear
            packageOffset = end
            block++
        }
        // A ZIP signature check after decryption; when it fails, validateZip throws WrongPassword.
        validateZip(output)
        return output
    }

    /**
     * EncryptionInfo layout read here: header size at offset 8, header from offset 12, and the
     * verifier right after the header.
     */
    private fun decryptStandard(encryptionInfo: ByteArray, encryptedPackage: ByteArray, password: String): ByteArray {
        if (encryptionInfo.size < 12) throw OfficeCryptoException.Corrupt("EncryptionInfo Standard bị cắt")
        val headerSize = u32(encryptionInfo, 8).toInt()
        // The 32-byte minimum makes sure the header fields read at offsets 20 to 35 lie inside the
        // header.
        if (headerSize < 32 || headerSize > encryptionInfo.size - 12) throw OfficeCryptoException.Corrupt("EncryptionHeader Standard không hợp lệ")
        val algId = u32(encryptionInfo, 20)
        val algHash = u32(encryptionInfo, 24)
        val keyBits = u32(encryptionInfo, 28).toInt()
        val providerType = u32(encryptionInfo, 32)
        // The id values are matched literally. A mismatch in algorithm, hash, provider or keyBits
        // is reported as Unsupported, not Corrupt.
        val supportedAlgId = algId in setOf(0x0000660EL, 0x0000660FL, 0x00006610L)
        if (!supportedAlgId || algHash != 0x00008004L || providerType != 0x00000018L || keyBits !in setOf(128, 192, 256)) {
            throw OfficeCryptoException.Unsupported("OOXML", "Standard alg=$algId hash=$algHash key=$keyBits")
        }
        val verifierOffset = 12 + headerSize
        // The 40 bytes are the salt size (4), salt (16), encrypted verifier (16) and hash size
        // (4).
        if (verifierOffset + 40 > encryptionInfo.size) throw OfficeCryptoException.Corrupt("EncryptionVerifier Standard bị cắt")
        val saltSize = u32(encryptionInfo, verifierOffset).toInt()
        if (saltSize != 16) throw OfficeCryptoException.Corrupt("Salt Standard không hợp lệ")
        val salt = encryptionInfo.copyOfRange(verifierOffset + 4, verifierOffset + 20)
        val encryptedVerifier = encryptionInfo.copyOfRange(verifierOffset + 20, verifierOffset + 36)
        // The hash size must be 20, yet 32 encrypted bytes are read, because the ECB ciphertext
        // spans two whole blocks.
        if (u32(encryptionInfo, verifierOffset + 36).toInt() != 20) {
            throw OfficeCryptoException.Corrupt("Verifier hash Standard không hợp lệ")
        }
        val encryptedHashEnd = verifierOffset + 72
        if (encryptedHashEnd > encryptionInfo.size) throw OfficeCryptoException.Corrupt("Verifier hash Standard không hợp lệ")
        val encryptedHash = encryptionInfo.copyOfRange(verifierOffset + 40, encryptedHashEnd)
        val key = standardKey(password, salt, keyBits)
        val decryptedVerifier = aesDecryptEcb(encryptedVerifier, key)
        val decryptedHash = aesDecryptEcb(encryptedHash, key)
        val expected = digest("SHA-1", decryptedVerifier)
        // Compares the 20-byte SHA-1 against the first 20 of the 32 decrypted bytes.
        if (!constantTimePrefixEquals(expected, decryptedHash)) throw OfficeCryptoException.WrongPassword()
        if (encryptedPackage.size < 8) throw OfficeCryptoException.Corrupt("EncryptedPackage Standard bị cắt")
        // The size is read as 32 bits at offset 0, while the payload starts at offset 8.
        val size = u32(encryptedPackage, 0)
        if (size <= 0L || size > MAX_DECRYPTED_BYTES || size > Int.MAX_VALUE) throw OfficeCryptoException.Corrupt("Kích thước OOXML Standard không hợp lệ")
        val payload = encryptedPackage.copyOfRange(8, encryptedPackage.size)
        if (payload.size % 16 != 0) throw OfficeCryptoException.Corrupt("Payload Standard không căn block AES")
        // The whole payload is decrypted in one ECB call with the same key that checked the
        // verifier.
        val plain = aesDecryptEcb(payload, key)
        if (size > plain.size) throw OfficeCryptoException.Corrupt("Payload Standard bị cắt cụt")
        // Trims block padding to the declared size, then checks the ZIP signature.
        return plain.copyOf(size.toInt()).also(::validateZip)
    }

    /**
     * Returns attributes of the first element whose local name matches, ignoring case and any
     * namespace prefix. \b stops keyData from matching a name such as keyDataX. Prefixes are
     * stripped from attribute names, and a repeated name keeps its last value.
     */
    private fun tagAttributes(xml: String, name: String, required: Boolean = true): Map<String, String> {
        val pattern = Regex(
            "<(?:(?:[A-Za-z_][\\w.-]*):)?" + Regex.escape(name) + "\\b([^>]*)/?>",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        )
        // A missing optional element gives an empty map, which decryptAgile reads as "no integrity
        // data".
        val entity = pattern.find(xml) ?: if (required) throw OfficeCryptoException.Corrupt("EncryptionInfo thiếu <$name>") else return emptyMap()
        val attrPattern = Regex("([A-Za-z_][\\w:.-]*)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')")
        return attrPattern.findAll(entity.groupValues[1]).associate { m ->
            m.groupValues[1].substringAfterLast(':') to (m.groupValues[3].ifEmpty { m.groupValues[4] })
        }
    }

    /**
     * An empty or blank value, such as saltValue="", counts as missing.
     */
    private fun required(map: Map<String, String>, name: String): String =
        map[name]?.takeIf(String::isNotBlank) ?: throw OfficeCryptoException.Corrupt("EncryptionInfo thiếu $name")

    private fun requireAesCbc(map: Map<String, String>, tag: String) {
        val cipher = required(map, "cipherAlgorithm")
        val chaining = required(map, "cipherChaining")
        if (!cipher.equals("AES", true) || !chaining.equals("ChainingModeCBC", true)) {
            throw OfficeCryptoException.Unsupported("OOXML Agile", "$tag $cipher/$chaining")
        }
    }

    /**
     * The failure branch reads the attribute again, to tell a non-number (Corrupt) from an
     * out-of-range number (Unsupported).
     */
    private fun parseIntAttribute(map: Map<String, String>, name: String, min: Int, max: Int): Int =
        required(map, name).toIntOrNull()?.takeIf { it in min..max }
            ?: run {
                val value = required(map, name).toIntOrNull()
                if (value == null) throw OfficeCryptoException.Corrupt("EncryptionInfo có $name không hợp lệ")
                else throw OfficeCryptoException.Unsupported("OOXML Agile", "$name=$value")
            }

    private fun base64(map: Map<String, String>, name: String): ByteArray = try {
        // This is the basic decoder, so whitespace or line breaks inside a value end in Corrupt.
        Base64.getDecoder().decode(required(map, name))
    } catch (_: IllegalArgumentException) {
        throw OfficeCryptoException.Corrupt("EncryptionInfo có $name Base64 không hợp lệ")
    }

    private fun digest(algorithm: String, data: ByteArray): ByteArray =
        MessageDigest.getInstance(normalizeHashName(algorithm)).digest(data)

    /**
     * Upper-casing lets "sha256" and "SHA-256" map to the same JCA name. The hmac helper also
     * builds its Mac name from this.
     */
    private fun normalizeHashName(algorithm: String): String = when (algorithm.uppercase()) {
        "SHA1", "SHA-1" -> "SHA-1"
        "SHA256", "SHA-256" -> "SHA-256"
        "SHA384", "SHA-384" -> "SHA-384"
        "SHA512", "SHA-512" -> "SHA-512"
        else -> throw OfficeCryptoException.Unsupported("OOXML", "hash $algorithm")
    }

    /**
     * The result is always exactly size bytes; for example, a 32-byte SHA-256 digest becomes a
     * 16-byte IV.
     */
    private fun normalize(bytes: ByteArray, size: Int, fill: Int): ByteArray =
        ByteArray(size) { index -> if (index < bytes.size) bytes[index] else fill.toByte() }

    /**
     * Rounds up to the next multiple, for example 1 to 16 and 904 to 912; exact multiples stay
     * unchanged.
     */
    private fun roundUp(value: Int, multiple: Int): Int =
        ((value + multiple - 1) / multiple) * multiple

    /**
     * Little-endian encoding, so 1 becomes 01 00 00 00; used for segment and iteration indices.
     */
    private fun le32(value: Int): ByteArray = byteArrayOf(
        (value and 0xff).toByte(), (value ushr 8 and 0xff).toByte(),
        (value ushr 16 and 0xff).toByte(), (value ushr 24 and 0xff).toByte(),
    )

    /**
     * With NoPadding the output is as long as the input, so callers trim or compare by prefix.
     * Key-size and provider errors are rethrown as Corrupt.
     */
    private fun aesDecryptCbc(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        if (data.isEmpty() || data.size % 16 != 0 || iv.size != 16) throw OfficeCryptoException.Corrupt("Dữ liệu AES-CBC không hợp lệ")
        return try {
            Cipher.getInstance("AES/CBC/NoPadding").run {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
                doFinal(data)
            }
        } catch (e: Exception) {
            throw OfficeCryptoException.Corrupt("Không giải mã được AES-CBC: ${e.message}")
        }
    }

    /**
     * The same length rules as the CBC helper, but with no IV; used only by the Standard path.
     */
    private fun aesDecryptEcb(data: ByteArray, key: ByteArray): ByteArray {
        if (data.isEmpty() || data.size % 16 != 0) throw OfficeCryptoException.Corrupt("Dữ liệu AES-ECB không hợp lệ")
        return try {
            Cipher.getInstance("AES/ECB/NoPadding").run {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
                doFinal(data)
            }
        } catch (e: Exception) {
            throw OfficeCryptoException.Corrupt("Không giải mã được AES-ECB: ${e.message}")
        }
    }

    /**
     * Collects differences over every byte of expected without stopping early. actual may be
     * longer, which lets padded decrypted values match.
     */
    private fun constantTimePrefixEquals(expected: ByteArray, actual: ByteArray): Boolean {
        if (actual.size < expected.size) return false
        var diff = 0
        for (i in expected.indices) diff = diff or (actual[i].toInt() xor expected[i].toInt())
        return diff == 0
    }

    private fun validateZip(bytes: ByteArray) {
        // Accepts "PK" followed by any pairing of {3,5,7} with {4,6,8}.
        val magic = bytes.size >= 4 && bytes[0].toInt() == 'P'.code && bytes[1].toInt() == 'K'.code &&
            bytes[2] in byteArrayOf(3, 5, 7) && bytes[3] in byteArrayOf(4, 6, 8)
        if (!magic) throw OfficeCryptoException.WrongPassword()
    }

    // Standard encryption key: 50000 SHA-1 rounds, then the 0x36/0x5c padded derivation.
    internal fun standardKey(password: String, salt: ByteArray, keyBits: Int): ByteArray {
        val sha1 = MessageDigest.getInstance("SHA-1")
        // In both derivations the password is hashed as UTF-16LE bytes.
        val passwordBytes = password.toByteArray(Charsets.UTF_16LE)
        var hash = sha1.digest(salt + passwordBytes)
        // Each round prepends the round index, starting at 0, to the previous hash.
        repeat(50_000) { index -> hash = sha1.digest(le32(index) + hash) }
        val full = sha1.digest(hash + le32(0))
        val inner = ByteArray(64) { if (it < full.size) full[it].toInt().xor(0x36).toByte() else 0x36 }
        val outer = ByteArray(64) { if (it < full.size) full[it].toInt().xor(0x5c).toByte() else 0x5c }
        // A 128-bit key takes its 16 bytes from the inner hash alone. A 256-bit key takes 32 of
        // the 40 concatenated bytes, so 12 of them come from the outer hash.
        return (sha1.digest(inner) + sha1.digest(outer)).copyOf(keyBits / 8)
    }

    internal fun agileIteratedHash(password: String, salt: ByteArray, hashAlgorithm: String, spinCount: Int): ByteArray {
        val passwordBytes = password.toByteArray(Charsets.UTF_16LE)
        var hash = digest(hashAlgorithm, salt + passwordBytes)
        // With spinCount 0 the result is just hash(salt + password).
        repeat(spinCount) { index -> hash = digest(hashAlgorithm, le32(index) + hash) }
        return hash
    }

    /**
     * normalize truncates a long digest, and pads a short one with 0x36 bytes. SHA-1 (20 bytes) with
     * a 256-bit key yields 20 hash bytes and then 12 bytes of 0x36.
     */
    internal fun agileKey(iteratedHash: ByteArray, blockKey: ByteArray, hashAlgorithm: String, keyBits: Int): ByteArray =
        normalize(digest(hashAlgorithm, iteratedHash + blockKey), keyBits / 8, 0x36)

    private fun verifyAgileIntegrity(
        key: ByteArray,
        salt: ByteArray,
        hashAlgorithm: String,
        blockSize: Int,
        encryptedHmacKey: ByteArray,
        encryptedHmacValue: ByteArray,
        data: ByteArray,
    ) {
        // Both IVs come from the package salt, not the password salt.
        val keyIv = normalize(digest(hashAlgorithm, salt + integrityKeyBlock), blockSize, 0x36)
        val valueIv = normalize(digest(hashAlgorithm, salt + integrityValueBlock), blockSize, 0x36)
        val hmacKey = aesDecryptCbc(encryptedHmacKey, key, keyIv)
        val expectedValue = aesDecryptCbc(encryptedHmacValue, key, valueIv)
        val actualValue = hmac(hashAlgorithm, hmacKey, data)
        // A mismatch is Corrupt, not WrongPassword, because the password was already confirmed by
        // the verifier.
        if (!constantTimePrefixEquals(actualValue, expectedValue)) {
            throw OfficeCryptoException.Corrupt("Kiểm tra toàn vẹn Agile thất bại")
        }
    }

    private fun hmac(hashAlgorithm: String, key: ByteArray, data: ByteArray): ByteArray {
        // For example, SHA-256 becomes HmacSHA256 and SHA-1 becomes HmacSHA1.
        val algorithm = "Hmac" + normalizeHashName(hashAlgorithm).replace("-", "")
        return Mac.getInstance(algorithm).run {
            init(SecretKeySpec(key, algorithm))
            doFinal(data)
        }
    }
}
