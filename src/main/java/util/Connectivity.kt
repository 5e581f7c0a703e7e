package util

import android.content.Context
import com.sysafen.ezteditor.core.common.AppLocaleManager

/** First-run checks of the splash screen. */
object Connectivity {

    /**
     * True once the user picked an app language: the language picker saves it through
     * [AppLocaleManager], which is read here.
     */
    @JvmStatic
    fun isLanguageSelected(context: Context): Boolean =
        AppLocaleManager.currentLanguageTag(context).isNotEmpty()
}
