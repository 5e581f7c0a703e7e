package workruntime

import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId

/**
 * Hands back the start/stop tokens that WorkManager issued for running work, so a scheduler can
 * stop exactly the generation of a work spec that it started.
 */
interface TokenSource {
    /**
     * Takes the token issued for [id] out of the source and returns it, or null when no token
     * was issued for that id (the work was never started or was already stopped).
     */
    fun remove(id: WorkGenerationalId): StartStopToken?
}
