package com.sysafen.ezteditor.feature.smartactions

import android.content.Context

/**
 * [AiOfficeTokenStore] in the app's private preferences ("ai_office_auth"), so a registered
 * device keeps its token across launches until the server rejects it.
 */
class AiOfficeAccessTokenStore(context: Context) : AiOfficeTokenStore {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun read(): String? = prefs.getString(KEY_TOKEN, null)

    override fun write(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    override fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private companion object {
        const val PREFS = "ai_office_auth"
        const val KEY_TOKEN = "access_token"
    }
}
