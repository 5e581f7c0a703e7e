package overlay

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared between an overlay request and the code that may abandon it. Results that arrive
 * after [cancelled] is set are dropped instead of delivered.
 */
class RequestState {
    /** Set once the request is no longer wanted; read from the thread that delivers results. */
    @JvmField
    val cancelled = AtomicBoolean()
}
