// Stand-in for androidx.work:work-multiprocess's RemoteListenableDelegatingWorker (the artifact is
// not served to this build). Only the member the project reads.
package androidx.work.multiprocess;

import androidx.work.WorkerParameters;

/** A worker that runs its delegate in another process; {@link #b} is its own parameters. */
public class RemoteListenableDelegatingWorker {
    /** The parameters this worker was started with, sent along to the remote process. */
    public final WorkerParameters b;

    public RemoteListenableDelegatingWorker(WorkerParameters workerParameters) {
        this.b = workerParameters;
    }
}
