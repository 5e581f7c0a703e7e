package com.sysafen.ezteditor.feature.smartactions

/**
 * Where [AiOfficeApiClient] keeps the AI Office access token between requests and app runs.
 * [read] gives null when no token is stored.
 */
interface AiOfficeTokenStore {
    fun read(): String?
    fun write(token: String)
    fun clear()
}
