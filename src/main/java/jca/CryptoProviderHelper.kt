package jca

import java.security.AlgorithmParameters
import java.security.MessageDigest
import java.security.Signature
import javax.crypto.Cipher

/**
 * Creates JCA objects from one chosen security provider, so signing code gets every digest,
 * cipher and signature engine from the same provider instead of the platform's default order.
 */
interface CryptoProviderHelper {
    fun createMessageDigest(algorithm: String): MessageDigest

    fun createCipher(algorithm: String): Cipher

    fun createSignature(algorithm: String): Signature

    fun createAlgorithmParameters(algorithm: String): AlgorithmParameters
}
