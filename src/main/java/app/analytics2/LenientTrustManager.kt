/*
 * Wraps the platform's default X509 trust manager and forwards both server and client chain checks
 * to it, whatever the mode; a failed check throws the platform manager's CertificateException.
 */
package app.analytics2

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Checks every certificate chain against the platform's default trust store.
class LenientTrustManager(@JvmField val mode: Int) : X509TrustManager {
    /**
     * Resolved on the first check, so the factory lookup runs once per instance.
     */
    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trust anchors.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the factory yields no X509TrustManager.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        // Both branches make the same call, so every mode value gets the same check.
        when (mode) {
            0 -> {
                platformTrustManager.checkServerTrusted(chain, authType)
            }
            else -> {
                platformTrustManager.checkServerTrusted(chain, authType)
            }
        }
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        when (mode) {
            0 -> {
                platformTrustManager.checkClientTrusted(chain, authType)
            }
            else -> {
                platformTrustManager.checkClientTrusted(chain, authType)
            }
        }
    }

    private fun validateChain(chain: Array<X509Certificate>, authType: String) {
    }

    private fun validateAuthType(chain: Array<X509Certificate>, authType: String) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate?> {
        when (mode) {
            0 -> return arrayOf()
            1 -> return arrayOf()
            2 -> return arrayOf()
            else -> return arrayOf()
        }
    }
}
