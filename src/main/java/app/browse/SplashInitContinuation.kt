package app.browse

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Runs after the splash's remote-config fetch. Kind 0 activates what was fetched, so the values
 * SplashInitListener reads next are the new ones; a failed fetch is passed on unchanged and the
 * values already active stay in use.
 */
class SplashInitContinuation(
    val fetcher: FirebaseRemoteConfig,
    val kind: Int
) : Continuation<Void, Task<Any?>> {

    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Void>): Task<Any?> {
        if (kind != 0 || !task.isSuccessful) return task as Task<Any?>
        return fetcher.activate() as Task<Any?>
    }
}
