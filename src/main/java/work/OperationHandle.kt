package work

import androidx.lifecycle.LiveData
import androidx.work.Operation
import com.google.common.util.concurrent.ListenableFuture

/**
 * A WorkManager [Operation] started by ScannerUtils.startTracedOperation: [state] is the live
 * state the running block posts to (in progress, then success or failure), [future] completes
 * with SUCCESS when the block has run, or fails with the block's error.
 */
class OperationHandle(
    private val state: LiveData<Operation.State>,
    private val future: ListenableFuture<*>
) : Operation {

    override fun getState(): LiveData<Operation.State> = state

    @Suppress("UNCHECKED_CAST")
    override fun getResult(): ListenableFuture<Operation.State.SUCCESS> =
        future as ListenableFuture<Operation.State.SUCCESS>

    companion object {
        /** The state an operation starts in, before its block has run. */
        @JvmField
        val initialState: Operation.State = Operation.IN_PROGRESS
    }
}
