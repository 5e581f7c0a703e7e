package app.dispatch;

import app.editor.FinishOnce;
import app.editor.TextEditQueue;
import logging.Logger2;

/**
 * A waiter's turn on the editor queue's worker; the kind says whose:
 * <ul>
 * <li>1, TextEditQueue.submitFinish: the worker runs its tasks one at a time in the order they
 * were queued, so when it reaches this task every edit queued before the flush has run. The
 * waiter is finished with 1 (drained). The queue version read at submission is kept for the log:
 * later edits don't hold the flush up.</li>
 * </ul>
 */
public final class FinishDispatchTask implements Runnable {
    public final TextEditQueue queue;
    public final FinishOnce waiter;
    /** TextEditQueue.version when the waiter was queued. */
    public final long version;
    public final int kind;

    public FinishDispatchTask(TextEditQueue queue, FinishOnce waiter, long version, int kind) {
        this.queue = queue;
        this.waiter = waiter;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public void run() {
        Logger2.log("editor queue drained for flush at version " + version + " (now " + queue.version + ")");
        waiter.finish(1);
    }
}
