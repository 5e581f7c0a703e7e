package com.google.android.material.datepicker;

import androidx.core.provider.FontsContractCompat;

import actions.BlockActions;
import app.editor.BlockEditController;
import app.editor.BlockGeometryTask;
import app.editor.EditResultTask;
import app.editor.EditState;
import app.editor.PersistBoundsResultTask;
import app.editor.PointHitTask;
import app.editor.LayerReorderTask;
import app.editor.SelectionTask;
import app.editor.TextEditController;
import app.editor.TextEditQueue;
import app.pdf.render.ReaderGestureHandler;
import app.util.TypedHolder;
import chrome.SymbolState;
import app.flush.FlushCallback;
import content.ContentNode;
import fonts.FontHolder;

/**
 * A step run on the UI thread with one int for one owner; the kind says whose:
 * <ul>
 * <li>3, a flush's completion (DocumentActivity.flushThenRun, FinishOnce): the FlushCallback is
 * finished with the int as the drain's result (1 done, 2 timed out, 3 failed).</li>
 * <li>4, a downloadable-font request that failed (TaskHandler.dispatchResult): the holder's
 * listener, if any, hears the failure with the int as the reason (a FontsContractCompat
 * FAIL_REASON_... / status code). The success side is TaskRunnable kind 28.</li>
 * <li>6, a layer reorder's outcome (LayerReorderTask; 1 moved and saved, 2 already in place, 3
 * rejected or rolled back, 4 uncertain): the session stops being busy, a 3 or 4 is reported as a
 * failed edit, and the session is flushed (undo state asked again, chrome redrawn), as after a
 * batch save.</li>
 * <li>5 (EditResultTask, a block's geometry persisted) and 7 (PersistBoundsResultTask, a block's
 * bounds persisted), run once the page region was rendered again: the int is the edit
 * generation (EditState.pageSlot) the commit took. While no later commit took another, the
 * editor stops waiting for the page (hasAnchor cleared) and redraws over the new render.</li>
 * <li>8, the text hit test under a dragged selection handle (PointHitTask mode 0; the int is the
 * engine's index in code points, -1 for none): the held handle's end of the selection moves
 * there, as far as the drag is still on that block, and the caret follows it. The drag update is
 * no longer pending; if the finger moved meanwhile, the hit test is asked again for the new
 * point.</li>
 * </ul>
 * Any kind not written here throws, so a missing branch shows instead of doing nothing.
 */
public final class g_2 implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public g_2(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((FlushCallback) target).onResult(value);
                break;
            case 4: {
                Object listener = ((FontHolder) target).listener;
                if (listener != null) {
                    ((FontsContractCompat.FontRequestCallback) listener).onTypefaceRequestFailed(value);
                }
                break;
            }
            case 6: {
                LayerReorderTask task = (LayerReorderTask) target;
                ContentNode node = task.owner;
                node.busy = false;
                if (value == 3 || value == 4) {
                    TextEditQueue.failEdit(node.queue, "layerReorder", ContentNode.describeState(task.engine));
                }
                node.flush();
                break;
            }
            case 5: {
                BlockActions host = ((BlockGeometryTask) ((EditResultTask) target).context).host;
                pageRendered((EditState) host.state, (ReaderGestureHandler) host.view);
                break;
            }
            case 7: {
                BlockEditController owner = ((PersistBoundsResultTask) target).owner.owner;
                pageRendered(owner.state, owner.view);
                break;
            }
            case 8:
                moveSelectionHandle((PointHitTask) target);
                break;
            default:
                throw new UnsupportedOperationException("g_2 kind " + kind);
        }
    }

    /** Kinds 5 and 7: a committed geometry is on the page; an older commit's render changes nothing. */
    private void pageRendered(EditState state, ReaderGestureHandler view) {
        if (state.pageSlot != value) {
            return;
        }
        state.hasAnchor = false;
        view.invalidate();
    }

    /** Kind 8: handle 0 (left) holds the selection's start, 1 (right) its end. */
    private void moveSelectionHandle(PointHitTask task) {
        TextEditController controller = task.owner;
        EditState state = controller.editState;
        SymbolState selection = state.selectionState;
        int handle = ((TypedHolder) task.callback).code;
        controller.moveScheduled = false;
        // A handle let go, another handle or another block takes nothing from this hit test.
        if (selection.successor != handle || state.activeBlock != task.block) {
            return;
        }
        if (value >= 0) {
            int index = TextEditController.charIndexFromCodePoint(value, state.textBuffer);
            if (handle == 0) {
                selection.symbol = index;
            } else {
                selection.freq = index;
            }
            state.textPosition = index;
            controller.taskQueue.enqueue(new SelectionTask(controller, selection.symbol, selection.freq), true);
            controller.updateSelectionRange();
            controller.editorView.invalidate();
        }
        if (controller.touchX != task.x || controller.touchY != task.y) {
            controller.moveScheduled = true;
            controller.scheduleDragUpdate();
        }
    }
}
