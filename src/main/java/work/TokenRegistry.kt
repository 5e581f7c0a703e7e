package work

import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId

/** Keeps the start/stop token handed out for each piece of scheduled work. */
interface TokenRegistry {
    /** Forgets the token of [id] and returns it, or null when none was handed out. */
    fun remove(id: WorkGenerationalId): StartStopToken?
}
