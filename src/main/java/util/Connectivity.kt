package util

import android.content.Context
import com.synedor.documentreader.wordoffice.pref.PreferencesManager

/** First-run checks of the splash screen. */
object Connectivity {

    /** True once the user picked an app language (the "pref_language" setting is not empty). */
    @JvmStatic
    fun isLanguageSelected(context: Context): Boolean =
        PreferencesManager.getString(context, "pref_language").isNotEmpty()
}
