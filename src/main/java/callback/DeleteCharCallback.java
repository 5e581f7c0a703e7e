package callback;

import app.editor.ResultCallback;
import app.ink.EraserController;
import app.ink.MarkupController;
import app.ink.PendingErase;

/**
 * Brings the result of an annotation edit that an ink tool queued on the editor's serial worker
 * (EditorController.enqueueEdit) back to the tool on the main thread. {@code kind} names the tool:
 * 26 the eraser (the result is a DeleteResult; EraserController.finishErase reports it) and 27
 * the text markup tool (the result says whether the engine created the markup;
 * MarkupController.onCreateResult reports it). The result is stored on the pending edit and
 * marked started before the tool is called; the tool does the rest only once the edit was also
 * marked ready by the code that queued it, so a result that arrives first is handled there.
 */
public final class DeleteCharCallback implements ResultCallback {
    public final Object target;
    /** Passed as false by both ink tools. */
    public final boolean flag;
    public final PendingErase pending;
    public final int kind;

    public DeleteCharCallback(Object target, boolean flag, PendingErase pending, int kind) {
        this.target = target;
        this.flag = flag;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public void onResult(Object value) {
        pending.result = value;
        pending.started = true;
        switch (kind) {
            case 26:
                ((EraserController) target).finishErase(pending);
                return;
            case 27:
                ((MarkupController) target).onCreateResult(pending);
                return;
            default:
                throw new IllegalStateException("DeleteCharCallback kind " + kind);
        }
    }
}
