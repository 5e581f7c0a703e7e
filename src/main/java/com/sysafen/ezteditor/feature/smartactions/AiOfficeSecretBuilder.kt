/*
 * Builds the encrypted secret sent to AI Office. It is a JSON payload holding the device's Android
 * ID, a platform code, the app package and the current epoch seconds, encrypted with
 * AiOfficeSecretCipher. The primary constructor takes providers, so the ID and clock can be
 * supplied directly. The Context constructor reads them from the system instead.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import android.provider.Settings
import org.json.JSONObject

class AiOfficeSecretBuilder(
    private val clientIdProvider: () -> String,
    private val packageId: String,
    private val encryptionKey: String,
    private val epochSecondsProvider: () -> Long
) {
    constructor(context: Context, encryptionKey: String) : this(
        clientIdProvider = androidIdProvider(context.applicationContext),
        packageId = context.applicationContext.packageName,
        encryptionKey = encryptionKey,
        epochSecondsProvider = { System.currentTimeMillis() / MILLIS_PER_SECOND }
    )

    fun buildSecret(): String {
        val clientId = clientIdProvider()
            .trim()
            .also { require(it.isNotBlank()) { "Cannot read the Android device ID." } }
        require(packageId.isNotBlank()) { "The application package ID is empty." }
        require(encryptionKey.isNotBlank()) {
            "AI_OFFICE_SECRET_KEY is empty. Add it to local.properties before calling AI Office."
        }

        val epochSeconds = epochSecondsProvider()
        // Ten digits covers epoch seconds from 1000000000 to 9999999999, so a millisecond value
        // (13 digits) or a clock near zero fails here.
        require(epochSeconds.toString().length == EPOCH_SECONDS_LENGTH) {
            "AI Office secret time must contain exactly $EPOCH_SECONDS_LENGTH digits."
        }

        val payload = JSONObject()
            .put("client_id", clientId)
            .put("platform", PLATFORM_ANDROID)
            .put("package_id", packageId)
            .put("time", epochSeconds)
            .toString()

        // Each call reads the ID and clock again, and the cipher picks a fresh IV, so repeated
        // calls give different secrets.
        return AiOfficeSecretCipher.encrypt(payload, encryptionKey)
    }

    private companion object {
        const val PLATFORM_ANDROID = 1
        const val EPOCH_SECONDS_LENGTH = 10
        const val MILLIS_PER_SECOND = 1_000L

        fun androidIdProvider(appContext: Context): () -> String = {
            Settings.Secure.getString(
                appContext.contentResolver,
                Settings.Secure.ANDROID_ID
            ).orEmpty()
        }
    }
}
