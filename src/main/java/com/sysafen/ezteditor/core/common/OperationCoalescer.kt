package com.sysafen.ezteditor.core.common

/**
 * Keeps at most one pending operation per key and at most one drain loop per key.
 *
 * A caller offers an op; when the offer returns true the caller must start a loop that calls
 * [take] and runs the op, until [finishIfIdle] returns true (or [release] on failure). Offers made
 * while a loop runs only replace or cancel the pending op.
 *
 * Example with toggles (bold on, bold off): offering two toggles for "bold" before the loop takes
 * the first leaves nothing pending, since the second undoes the first.
 */
class OperationCoalescer<T : Any> {
    private val pending = HashMap<String, T>()
    private val running = HashSet<String>()

    /**
     * Replaces any pending op under [key] with [op]. Returns true when no loop runs for [key]
     * yet, so the caller must start one.
     */
    @Synchronized
    fun offerLatest(key: String, op: T): Boolean {
        pending[key] = op
        return running.add(key)
    }

    /**
     * Offers a toggling [op]: a toggle already pending under [key] is cancelled by this one, so
     * both are dropped. Returns true when the caller must start a loop for [key].
     */
    @Synchronized
    fun offerToggle(key: String, op: T): Boolean {
        if (pending.remove(key) != null) return false
        pending[key] = op
        return running.add(key)
    }

    /** Removes and returns the op pending under [key], or null when none is. */
    @Synchronized
    fun take(key: String): T? = pending.remove(key)

    /**
     * Ends the loop for [key] when nothing is pending and returns true; returns false (the loop
     * goes on) when an op arrived meanwhile.
     */
    @Synchronized
    fun finishIfIdle(key: String): Boolean {
        if (pending.containsKey(key)) return false
        running.remove(key)
        return true
    }

    /** Gives [key] back after its loop ended early, so the next offer starts a new loop. */
    @Synchronized
    fun release(key: String) {
        running.remove(key)
    }

    /** Drops every pending op; loops still running find nothing to take and finish. */
    @Synchronized
    fun clearPending() {
        pending.clear()
    }
}
