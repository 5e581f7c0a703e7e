/*
 * Holds one process-wide AI provider, where null means none is configured. @Volatile makes a
 * provider set on one thread visible to readers on other threads.
 */
package com.sysafen.ezteditor.feature.smartactions

object SmartAiProviderRegistry {
    @Volatile
    var provider: SmartAiProvider? = null
        private set

    fun configure(provider: SmartAiProvider?) {
        this.provider = provider
    }

    fun configureGemini(
        apiKey: String,
        model: String = "gemini-3.5-flash",
    ) {
        provider = GeminiSmartAiProvider(apiKey = apiKey, model = model)
    }
}
