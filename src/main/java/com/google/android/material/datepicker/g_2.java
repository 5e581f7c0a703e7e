package com.google.android.material.datepicker;

import androidx.core.provider.FontsContractCompat;

import app.editor.LayerReorderTask;
import app.editor.TextEditQueue;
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
 * </ul>
 * Kinds 5 (EditResultTask), 7 (PersistBoundsResultTask)
 * and 8 (PointHitTask) are added with their owners' remaining work: what they do after the
 * re-render or the hit test isn't pinned down by the code yet. Any kind not written here throws,
 * so a missing branch shows instead of doing nothing.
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
            default:
                throw new UnsupportedOperationException("g_2 kind " + kind);
        }
    }
}
