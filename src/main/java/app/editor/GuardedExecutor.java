/*
 * Submits tasks to an editor controller behind a running flag. submit returns false at once while
 * the flag is set. Otherwise it wraps the task and the result callback and returns whatever
 * enqueueEdit reports.
 */
package app.editor;

import java.util.concurrent.atomic.AtomicBoolean;

import app.support2.MultiRoleHandler;
import app.viewer.adapter.ViewerActionHandler;
import editor.input.EditorController;

public final class GuardedExecutor {

    public final AtomicBoolean running;
    public final EditorController executor;

    public GuardedExecutor(EditorController ctrl) {
        // running is created before the null check, but a null controller still makes the
        // constructor throw.
        this.running = new AtomicBoolean();
        if (ctrl == null) {
            throw new IllegalArgumentException("executor must not be null");
        }
        executor = ctrl;
    }

    public final boolean submit(ThrowingTask task, ResultCallback onResult) {

        if (running.get()) {
            return false;
        }

        ViewerActionHandler wrapped = new ViewerActionHandler(task);
        MultiRoleHandler sink = new MultiRoleHandler(this, false, onResult, 27);
        return executor.enqueueEdit(wrapped, sink);
    }
}
