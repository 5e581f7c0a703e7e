/*
 * Runs a wrapped action only if its queue still allows it; the mode picks how strict that check
 * is.
 */
package app.editor;

public final class GuardedTask implements Runnable {

    public final int mode;
    public final Runnable action;
    public final TextEditQueue owner;

    public GuardedTask(TextEditQueue queue, Runnable runnable, int type) {
        this.mode = type;
        this.owner = queue;
        this.action = runnable;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Runs only while the queue is open and idle and still expects this action.
                TextEditQueue queue = this.owner;
                if (queue.closed) return;
                // While any edit is pending the action is dropped, not deferred.
                if (queue.pendingCount.get() != 0) return;
                ActionTask expected = this.owner.onFinish;
                // Compared by identity, so a newer onFinish action set on the queue makes this one
                // stale.
                if (expected != this.action) return;
                this.action.run();
                return;
            }
            default: {
                // Only the closed check runs under the queue lock; the action itself runs after
                // the lock is released.
                synchronized (this.owner.lock) {
                    if (this.owner.closed) return;
                }
                this.action.run();
            }
        }
    }
}
