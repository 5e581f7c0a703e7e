package async;

import app.editor.EditState;
import app.editor.ResultCallback;
import app.editor.TextEditController;
import app.work.dispatch.TaskRunnable;
import blocks.GlyphRun;
import blocks.TextBlock;

/**
 * The main-thread half of a task the editor's serial worker ran (app.work.dispatch.TaskRunnable):
 * TextEditQueue.postTask runs it on the editor view once the worker has the result. The kind is
 * the worker task's own:
 * <ul>
 * <li>7: an enqueued edit (EditorController.enqueueEdit) finished; its result goes to the
 * callback the edit was queued with.</li>
 * <li>10: the glyph runs of a newly selected text block arrived (TextEditController.selectBlock);
 * they are shown if that block is still the one in edit.</li>
 * </ul>
 */
public final class QueuedAction implements Runnable {
    public final int kind;
    /** The worker task that produced the result; it still holds the task's operands. */
    public final TaskRunnable task;
    public final Object result;

    public QueuedAction(int kind, TaskRunnable task, Object result) {
        this.kind = kind;
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                ((ResultCallback) task.arg2).onResult(result);
                break;
            }
            default: {
                TextEditController controller = (TextEditController) task.arg3;
                EditState state = controller.editState;
                // Runs fetched for a block the user has since left are dropped; the new block
                // has its own fetch queued.
                if (state.activeBlock != (TextBlock) task.arg2) {
                    break;
                }
                state.glyphRuns = controller.convertRunIndices((GlyphRun[]) result);
                controller.editorView.invalidate();
                break;
            }
        }
    }
}
