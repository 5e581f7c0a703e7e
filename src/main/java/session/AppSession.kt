package session

import android.content.Context
import app.analytics2.AppPrefs
import com.synedor.documentreader.wordoffice.common.App

/**
 * Hands out the one [AppPrefs] of the process: the screen being shown, when it was entered, ad and
 * purchase revenue totals, all kept in the "pref_app" SharedPreferences file.
 *
 * The instance is made on first use from the running [App] and stored in [AppPrefs.instance], so
 * that every caller (ads callbacks, activities, analytics) reads and writes the same values.
 * The several accessor names are the ones the callers use; they all return the same object.
 */
object AppSession {

    /** Name of the SharedPreferences file behind [AppPrefs]. */
    private const val PREFS_NAME = "pref_app"

    /** Returns the shared [AppPrefs], making it (bound to "pref_app") on first call. */
    @JvmStatic
    fun getInstance(): AppPrefs {
        AppPrefs.instance?.let { return it }
        synchronized(this) {
            return AppPrefs.instance ?: AppPrefs().also {
                it.prefs = App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                AppPrefs.instance = it
            }
        }
    }

    /** Same as [getInstance]. */
    @JvmStatic
    fun getPrefs(): AppPrefs = getInstance()

    /** Same as [getInstance]. */
    @JvmStatic
    fun prefs(): AppPrefs = getInstance()

    /** Same as [getInstance]. */
    @JvmStatic
    fun current(): AppPrefs = getInstance()

    /** Same as [getInstance]. */
    @JvmStatic
    fun settings(): AppPrefs = getInstance()

    /** Same as [getInstance]. */
    @JvmStatic
    fun appPrefs(): AppPrefs = getInstance()

    /** Same as [getInstance]. */
    @JvmStatic
    fun getPreferences(): AppPrefs = getInstance()
}
