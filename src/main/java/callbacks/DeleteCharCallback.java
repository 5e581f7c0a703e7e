package callbacks;

import app.editor.ResultSupplier;
import app.pdf.errors.PdfException;
import app.task.BlockingTask;
import app.task.TaskKey;
import app.task.TaskResult;

import java.io.IOException;

/**
 * The work side of one app.task.TaskRunner submission (kind 10): the editor's serial worker runs
 * it, and what it returns reaches the submission's completion callback (app.support2.ActionCallback
 * kind 26) on the main thread.
 */
public final class DeleteCharCallback implements ResultSupplier {
    public final int kind;
    /** The key the work was submitted under; it goes back with the result. */
    public final TaskKey key;
    public final BlockingTask task;

    public DeleteCharCallback(int kind, TaskKey key, BlockingTask task) {
        this.kind = kind;
        this.key = key;
        this.task = task;
    }

    /**
     * Runs the task and wraps its outcome in a TaskResult for the key: its value on success; on an
     * IOException or PdfException a failed result holding the exception, so the listener hears of
     * the failure instead of the worker swallowing it.
     */
    @Override
    public Object run() {
        try {
            return new TaskResult(key, true, task.run());
        } catch (IOException | PdfException e) {
            return new TaskResult(key, false, e);
        }
    }
}
