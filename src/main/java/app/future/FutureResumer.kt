/*
 * Runs as a listener on a finished ListenableFuture and passes its outcome to a cancellable
 * coroutine continuation: a cancelled future cancels the coroutine, a value resumes it, and a
 * failure resumes it with the ExecutionException's cause.
 */
package app.future

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class FutureResumer(
    val future: ListenableFuture<Any>,
    val continuation: CancellableContinuation<Any?>,
) : Runnable {
    override fun run() {
        if (future.isCancelled) {
            continuation.cancel()
        } else {
            try {
                continuation.resume(AbstractResultFuture.getUninterruptibly(future))
            } catch (e: ExecutionException) {
                continuation.resumeWithException(e.cause!!)
            }
        }
    }
}
