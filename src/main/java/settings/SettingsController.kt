package settings

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONObject
import settingsdata.SettingsRequest
import java.util.concurrent.atomic.AtomicReference

/**
 * Loads the crash reporter's settings: [parser] turns fetched JSON into settings, [cache] keeps
 * the last JSON on disk, [request] says which install they are for. The settings in force are in
 * [settings]; [settingsTask] holds the task that waiters block on until settings are loaded.
 */
class SettingsController(
    @JvmField val context: Context,
    @JvmField val request: SettingsRequest,
    @JvmField val parser: Any?,
    @JvmField val cache: Any?,
) {
    /** The settings in force; null until loaded. */
    @JvmField
    val settings = AtomicReference<Any?>()

    /** Completion source resolved with the settings once they are loaded. */
    @JvmField
    val settingsTask = AtomicReference(TaskCompletionSource<Any?>())

    companion object {
        /** Writes [json] after [message] to the debug log (only when debug logging is on). */
        @JvmStatic
        fun logSettings(message: String, json: JSONObject) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message + json.toString())
            }
        }
    }
}
