package hashing

import java.security.MessageDigest

/**
 * Keyed hash over a [MessageDigest] named [algorithm], giving [digestSize]-byte outputs.
 * The call type is written in front of key and input, so each use (hash, PRF) gives
 * unrelated outputs for the same key.
 */
class HashFunction(@JvmField val algorithm: String, @JvmField val digestSize: Int) {

    /**
     * Digest of type (as [digestSize] big-endian bytes) || [key] || [input], cut to
     * [digestSize] bytes. [key] must be [digestSize] bytes long.
     */
    fun hash(key: ByteArray, type: Int, input: ByteArray): ByteArray {
        require(key.size == digestSize) { "wrong key length" }
        val md = MessageDigest.getInstance(algorithm)
        val prefix = ByteArray(digestSize)
        var t = type.toLong()
        for (i in prefix.indices.reversed()) {
            prefix[i] = t.toByte()
            t = t ushr 8
        }
        md.update(prefix)
        md.update(key)
        md.update(input)
        return md.digest().copyOf(digestSize)
    }

    /** Pseudo-random function: [hash] with type 3 over a 32-byte [address]. */
    fun prf(key: ByteArray, address: ByteArray): ByteArray {
        require(address.size == 32) { "address length must be 32" }
        return hash(key, 3, address)
    }
}
