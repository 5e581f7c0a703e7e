/*
 * Turns strings or bytes into lowercase hex SHA-256 digests, encoding strings as UTF-8 first.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.security.MessageDigest

internal object ExchangeHash {
    fun sha256(value: String): String = sha256(value.toByteArray(Charsets.UTF_8))

    fun sha256(value: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value)
        // Masking makes byte -1 print as ff, so every digest is 64 characters.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }
}
