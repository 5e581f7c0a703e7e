package app.common

import app.coroutine2.ProgressCounter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.Callable

/**
 * A background step of the remote-config start, chosen by [kind], run on the config's executor.
 *
 * Kind 3 applies [argument], the fetch settings (a [ProgressCounter] whose total is the fetch
 * timeout in seconds and done the minimum fetch interval), to the config [target]. For example the
 * splash passes total 8 and done 0: fetches give up after 8 s and are never throttled.
 */
class RemoteConfigSettingsCall(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Callable<Any?> {

    override fun call(): Any? {
        return when (kind) {
            3 -> {
                val settings = argument as ProgressCounter
                (target as FirebaseRemoteConfig).setConfigSettingsAsync(
                    FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(settings.total)
                        .setMinimumFetchIntervalInSeconds(settings.done).build()
                )
                null
            }
            else -> throw IllegalStateException("RemoteConfigSettingsCall: no step of kind $kind")
        }
    }
}
