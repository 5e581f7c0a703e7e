package callbacks;

import app.editor.ResultSupplier;
import app.pdf.errors.PdfException;
import app.task.BlockingTask;
import app.task.TaskKey;
import app.task.TaskResult;

import java.io.IOException;

/**
 * Two values kept for a role told apart by {@link #kind}:
 * <ul>
 * <li>10: the work side of one app.task.TaskRunner submission: {@link #first} the TaskKey it was
 * submitted under, {@link #second} the BlockingTask. The editor's serial worker runs it, and what
 * it returns reaches the submission's completion callback (app.support2.ActionCallback kind 26)
 * on the main thread.</li>
 * <li>7: app.util3.ViewUtils' prepared entry: {@link #first} the binding resolved for an entity
 * type, {@link #second} the instance created with it.</li>
 * </ul>
 * Like the other merged classes, {@link #run} casts to kind 10's types, so running an instance of
 * another kind fails with a ClassCastException.
 */
public final class DeleteCharCallback implements ResultSupplier {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeleteCharCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 10: runs the task and wraps its outcome in a TaskResult for the key: its value on
     * success; on an IOException or PdfException a failed result holding the exception, so the
     * listener hears of the failure instead of the worker swallowing it.
     */
    @Override
    public Object run() {
        TaskKey key = (TaskKey) first;
        try {
            return new TaskResult(key, true, ((BlockingTask) second).run());
        } catch (IOException | PdfException e) {
            return new TaskResult(key, false, e);
        }
    }
}
