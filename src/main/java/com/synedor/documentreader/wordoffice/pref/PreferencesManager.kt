package com.synedor.documentreader.wordoffice.pref

import android.content.Context

/**
 * String settings (language, sort order ...) in the app's "pref_app" preferences, shared with
 * SharedPrefUtils and PreferenceUtils.
 */
class PreferencesManager {
    companion object {
        private const val FILE = "pref_app"

        /** The saved value of [key], or "" when none was saved. */
        @JvmStatic
        fun getString(context: Context, key: String): String =
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "") ?: ""

        @JvmStatic
        fun setString(context: Context, key: String, value: String) {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
        }
    }
}
