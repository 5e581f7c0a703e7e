package app.common

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import java.util.concurrent.CancellationException

/**
 * Completion handler of a coroutine job, told apart by [kind].
 *
 * Kind 2 (app.ads2.MultiCallback, Deferred.asListenableFuture): once [job] — a [Deferred] —
 * finishes, its value, failure or cancellation is passed on to [completer], so the future
 * made from the Deferred ends the same way.
 */
class CompletionForwarder(
    @JvmField val kind: Int,
    @JvmField val completer: Any?,
    @JvmField val job: Any?,
) : (Throwable?) -> Unit {

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        when (kind) {
            else -> {
                @Suppress("UNCHECKED_CAST")
                val futureCompleter = completer as CallbackToFutureAdapter.Completer<Any?>
                try {
                    futureCompleter.set((job as Deferred<*>).getCompleted())
                } catch (cancelled: CancellationException) {
                    futureCompleter.setCancelled()
                } catch (failure: Throwable) {
                    futureCompleter.setException(failure)
                }
            }
        }
    }
}
