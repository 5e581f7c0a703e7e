package com.sysafen.ezteditor.feature.smartactions

import android.content.Context

data class AiOfficeRuntimeConfig(
    val baseUrl: String = "https://ai-office.example/",
    val secretKey: String = "YOUR_AI_OFFICE_SECRET_KEY"
) {
    /**
     * Trims, rejects anything not HTTPS by throwing, then appends one trailing slash only if
     * missing.
     */
    val normalizedBaseUrl: String = baseUrl.trim().also { url ->
        require(url.startsWith("https://")) {
            "AI Office base URL must use HTTPS."
        }
    }.let { url ->
        if (url.endsWith("/")) url else "$url/"
    }

    companion object {
        /** Preferences file and keys of the AI Office settings: its address and the shared secret key. */
        const val PREFS = "ai_office"
        const val KEY_BASE_URL = "base_url"
        const val KEY_SECRET_KEY = "secret_key"

        /**
         * The configuration this installation is set to: the AI Office address ([KEY_BASE_URL])
         * and the key its device secret is encrypted with ([KEY_SECRET_KEY]); a setting left
         * blank keeps its default.
         */
        @JvmStatic
        fun fromSettings(context: Context): AiOfficeRuntimeConfig {
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val defaults = AiOfficeRuntimeConfig()
            return AiOfficeRuntimeConfig(
                baseUrl = prefs.getString(KEY_BASE_URL, null)?.takeIf { it.isNotBlank() } ?: defaults.baseUrl,
                secretKey = prefs.getString(KEY_SECRET_KEY, null)?.takeIf { it.isNotBlank() } ?: defaults.secretKey
            )
        }
    }
}
