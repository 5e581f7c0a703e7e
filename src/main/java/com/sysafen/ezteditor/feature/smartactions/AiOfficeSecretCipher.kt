/*
 * Encrypts and decrypts strings with AES in CBC mode, using a UTF-8 string as the key. A random
 * 16-byte IV is placed ahead of the ciphertext and the pair is Base64-encoded. decrypt reverses
 * encrypt by splitting the first 16 bytes back off as the IV.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AiOfficeSecretCipher {
    private const val IV_BYTES = 16
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val AES = "AES"
    private val VALID_AES_KEY_BYTES = setOf(16, 24, 32)

    fun encrypt(stringToEncrypt: String, key: String): String {
        val keyBytes = validatedKeyBytes(key)
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(keyBytes, AES),
            IvParameterSpec(iv)
        )
        val encrypted = cipher.doFinal(stringToEncrypt.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(iv + encrypted)
    }

    /** Decrypts secrets produced by the same AES-CBC/PKCS5Padding scheme. */
    fun decrypt(encoded: String, key: String): String {
        val combined = Base64.getDecoder().decode(encoded)
        // At least one byte must follow the IV. CBC with PKCS5 padding always gives a multiple of
        // 16 bytes, so valid input is 32 bytes or more.
        require(combined.size > IV_BYTES) { "Encrypted AI Office secret is invalid." }
        val iv = combined.copyOfRange(0, IV_BYTES)
        val encrypted = combined.copyOfRange(IV_BYTES, combined.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(validatedKeyBytes(key), AES),
            IvParameterSpec(iv)
        )
        return String(cipher.doFinal(encrypted), Charsets.UTF_8)
    }

    private fun validatedKeyBytes(key: String): ByteArray {
        val bytes = key.toByteArray(Charsets.UTF_8)
        // This counts bytes, not characters, so a 16-character key that holds one two-byte UTF-8
        // character encodes to 17 bytes and is rejected.
        require(bytes.size in VALID_AES_KEY_BYTES) {
            "AI_OFFICE_SECRET_KEY must encode to 16, 24, or 32 UTF-8 bytes."
        }
        return bytes
    }
}
