package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences of the new-document monitor: per MediaStore volume, the generation, date and
 * MediaStore version it last scanned up to, plus the ids it has already reported.
 */
object MonitorPreferences {
    private const val FILE = "document_monitor"

    @JvmStatic
    fun get(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * The volume name as used inside preference keys: characters other than letters, digits,
     * '-' and '_' become '_', e.g. "external_primary" stays and "1234-ABCD" stays.
     */
    @JvmStatic
    fun volumeKey(volume: String): String = volume.replace(Regex("[^A-Za-z0-9_-]"), "_")

    /** Saves the MediaStore generation the volume was scanned up to. */
    @JvmStatic
    fun saveGeneration(context: Context, volume: String, generation: Long) {
        get(context).edit().putLong("generation_" + volumeKey(volume), generation).apply()
    }

    /** Saves the newest date_added (seconds) seen on the volume. */
    @JvmStatic
    fun saveLastDate(context: Context, volume: String, seconds: Long) {
        get(context).edit().putLong("last_date_" + volumeKey(volume), seconds).apply()
    }

    /** Saves the volume's MediaStore version; a new version means the generations restarted. */
    @JvmStatic
    fun saveVersion(context: Context, volume: String, version: String?) {
        get(context).edit().putString("version_" + volumeKey(volume), version).apply()
    }
}
