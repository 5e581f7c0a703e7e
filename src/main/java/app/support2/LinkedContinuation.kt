package app.support2

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import translation.ModelLoader

/**
 * A continuation that starts the next task of a chain from the state it was made with; [kind]
 * picks the step. Kind 3 is the model loader's update check: once the first-load delay is over
 * it asks [primary] (the [ModelLoader]) for a newer model under [secondary]'s download
 * conditions, and the chain goes on with that check's task.
 */
class LinkedContinuation(
    @JvmField val kind: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?
) : Continuation<Any?, Task<Any?>> {

    override fun then(task: Task<Any?>): Task<Any?> {
        return when (kind) {
            3 -> (primary as ModelLoader).checkForUpdates(secondary as DownloadConditions)
            else -> throw IllegalStateException("no chain step of kind $kind")
        }
    }
}
