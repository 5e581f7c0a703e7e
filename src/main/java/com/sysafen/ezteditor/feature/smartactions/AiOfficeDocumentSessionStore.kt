/*
 * Maps local document ids to server document ids in private SharedPreferences, using the local id
 * as the key.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context

class AiOfficeDocumentSessionStore(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences(
        PREFERENCES,
        Context.MODE_PRIVATE,
    )

    fun save(localDocumentId: String, serverDocumentId: String) {
        // Blank ids throw IllegalArgumentException, so none are stored.
        require(localDocumentId.isNotBlank() && serverDocumentId.isNotBlank())
        preferences.edit().putString(localDocumentId, serverDocumentId).apply()
    }

    /**
     * A missing mapping reads as an empty string, not null.
     */
    fun serverDocumentId(localDocumentId: String): String = preferences.getString(localDocumentId, null) ?: ""

    fun remove(localDocumentId: String) {
        preferences.edit().remove(localDocumentId).apply()
    }

    private companion object {
        const val PREFERENCES = "ai_office_document_sessions"
    }
}
