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
        /** Preferences file and key of the AI Office address setting. */
        const val PREFS = "ai_office"
        const val KEY_BASE_URL = "base_url"

        /**
         * The configuration with the AI Office address this installation is set to (the
         * [KEY_BASE_URL] setting), or the default address when none is set.
         */
        @JvmStatic
        fun fromSettings(context: Context): AiOfficeRuntimeConfig {
            val url = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, null)
            return if (url.isNullOrBlank()) AiOfficeRuntimeConfig() else AiOfficeRuntimeConfig(baseUrl = url)
        }
    }
}
