/*
 * Ends a pending task at most once: the first finish call wins the compare-and-set, and later
 * calls return at once. It removes its notifyTask from the view's callbacks and drops itself from
 * the owner's pending set under the owner's lock. It then maps the direction to a method code and
 * posts both, with the input callback, to the activity's UI thread.
 */
package app.editor;

import java.util.concurrent.atomic.AtomicBoolean;

import app.flush.FlushCallback;
import app.holder.CallbackWrapper;
import ui.DeferredStep;

public final class FinishOnce {
    public final CallbackWrapper session;
    public final TextEditQueue owner;
    public final AtomicBoolean done;
    public final DeferredStep notifyTask;

    public FinishOnce(TextEditQueue owner, CallbackWrapper controller) {
        this.owner = owner;
        this.done = new AtomicBoolean();
        this.notifyTask = new DeferredStep(this, 12);
        this.session = controller;
    }

    public final void finish(int direction) {
        if (!done.compareAndSet(false, true)) return;
        owner.view.removeCallbacks(notifyTask);
        synchronized (owner.lock) {
            owner.pendingTasks.remove(this);
        }
        FlushCallback ic = session.input;
        int method;
        // Directions 1 and 2 pass through unchanged; any other value, such as 0 or 5, becomes 3.
        switch (direction) {
            case 1:
                method = 1;
                break;
            case 2:
                method = 2;
                break;
            default:
                method = 3;
                break;
        }
        final int m = method;
        ic.activity.runOnUiThread(new com.google.android.material.datepicker.g_2(ic, m, 3));
    }
}
