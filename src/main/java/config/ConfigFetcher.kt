package config

import app.coroutine2.ProgressCounter
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The splash's remote config: the process's [FirebaseRemoteConfig] with the executor its
 * background steps (BoundsRunnable) run on. The splash applies its fetch settings, fetches, and
 * activates what was fetched (SplashInitContinuation) before SplashInitListener copies the values
 * into the preferences. A failed fetch leaves the values already active (the defaults) in use.
 */
class ConfigFetcher private constructor(private val remote: FirebaseRemoteConfig) {

    /** One background thread, so the settings are applied before anything queued after them. */
    val executor: Executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "remote-config").apply { isDaemon = true }
    }

    /**
     * Applies the fetch settings: [settings].total is the fetch timeout in seconds and
     * [settings].done the minimum interval between fetches in seconds (0: never throttled).
     */
    fun setConfigSettings(settings: ProgressCounter) {
        remote.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(settings.total)
                .setMinimumFetchIntervalInSeconds(settings.done)
                .build()
        )
    }

    /** Fetches the remote values without activating them; the task fails when the fetch does. */
    @Suppress("UNCHECKED_CAST")
    fun fetch(): Task<Any?> = remote.fetch() as Task<Any?>

    /** Makes the last fetched values the active ones; the task's result says whether any changed. */
    fun activate(): Task<Boolean> = remote.activate()

    companion object {
        @Volatile
        private var instance: ConfigFetcher? = null

        /** The one fetcher of the process, over [FirebaseRemoteConfig.getInstance]. */
        @JvmStatic
        fun getInstance(): ConfigFetcher =
            instance ?: synchronized(this) {
                instance ?: ConfigFetcher(FirebaseRemoteConfig.getInstance()).also { instance = it }
            }
    }
}
