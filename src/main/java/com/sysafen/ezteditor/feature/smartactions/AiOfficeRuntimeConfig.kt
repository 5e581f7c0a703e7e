package com.sysafen.ezteditor.feature.smartactions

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
}
