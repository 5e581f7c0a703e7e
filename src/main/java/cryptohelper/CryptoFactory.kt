package cryptohelper

import java.security.AlgorithmParameters
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import javax.crypto.Cipher
import javax.crypto.KeyAgreement

/**
 * Builds JCA engine objects by algorithm name, so callers can choose the security provider in one
 * place (the default providers, or one provider named up front) instead of at every call. Each method throws when the algorithm (or the provider) is unknown.
 */
interface CryptoFactory {

    /** Returns a Cipher for a transformation such as "AES/GCM/NoPadding". */
    @Throws(GeneralSecurityException::class)
    fun createCipher(algorithm: String): Cipher

    /** Returns a KeyAgreement for an algorithm such as "ECDH". */
    @Throws(GeneralSecurityException::class)
    fun createKeyAgreement(algorithm: String): KeyAgreement

    /** Returns a Signature for an algorithm such as "SHA256withRSA". */
    @Throws(GeneralSecurityException::class)
    fun createSignature(algorithm: String): Signature

    /** Returns a KeyFactory for a key algorithm such as "RSA". */
    @Throws(GeneralSecurityException::class)
    fun createKeyFactory(algorithm: String): KeyFactory

    /** Returns AlgorithmParameters for an algorithm such as "EC". */
    @Throws(GeneralSecurityException::class)
    fun createAlgorithmParameters(algorithm: String): AlgorithmParameters
}
