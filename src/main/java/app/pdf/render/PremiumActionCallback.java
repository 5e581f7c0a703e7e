/*
 * One object serves two callers. As a BlockingTask, run applies an annotation history step for
 * actionId. As an AiPremiumCallback, invoke either schedules a rewarded AI action or launches the
 * intent from AiPremiumAccessRegistry.premiumIntent. mode selects the invoke path, and actionId
 * selects the run path and what is stored as pendingAiAction.
 */
package app.pdf.render;

import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.h1_2;
import app.history.HistoryAction;
import app.history.PdfFormWidgets;
import app.history.WidgetSnapshot;
import app.task.BlockingTask;
import app.widgets.WidgetRegistry;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.feature.smartactions.AiPremiumAccessRegistry;
import com.sysafen.ezteditor.feature.smartactions.AiPremiumCallback;
import com.sysafen.ezteditor.feature.smartactions.R;

import java.util.ArrayDeque;

public final class PremiumActionCallback implements BlockingTask, AiPremiumCallback {
    public final DocumentActivity activity;
    public final int actionId;
    public final int mode;

    public PremiumActionCallback(DocumentActivity activity, int actionId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.actionId = actionId;
    }

    @Override
    public Object run() {
        DocumentActivity activity = this.activity;
        int actionId = this.actionId;
        // run needs activity.document to be a non-null AnnotationEditor.
        AnnotationEditor editor = (AnnotationEditor) activity.document;
        // actionId 7 returns whatever history.w() gives back, and every other id takes the path
        // below.
        if (actionId == 7) {
            return editor.history.w();
        }
        h1_2 history = editor.history;
        boolean handled = false;
        // All reads and changes of history.e and history.d happen while holding history.c, so the
        // peek, the apply and the move act as one step.
        synchronized (history.c) {
            // Re-apply the most recent action from the redo stack
            HistoryAction action = (HistoryAction) ((ArrayDeque) history.e).peek();
            if (action != null) {
                int type = action.type;
                int page = action.page;
                boolean applied;
                // type selects how the action is applied: 1 through history.t, 2 by attaching a
                // found widget snapshot, 3 by updating widget properties, and 4 through history.c
                // with the payload. Any other type is not applied.
                if (type == 1) {
                    applied = history.t(action);
                } else if (type == 2) {
                    WidgetSnapshot snapshot = ((WidgetRegistry) history.b).findWidget(page, action.targetId);
                    if (snapshot != null) {
                        // Any snapshot already on the action is marked inactive and detached
                        // before the snapshot found for page and targetId is attached.
                        WidgetSnapshot previous = action.snapshot;
                        if (previous != null) {
                            previous.active = false;
                            action.snapshot = null;
                        }
                        action.snapshot = snapshot;
                        applied = true;
                    } else {
                        applied = false;
                    }
                } else if (type == 3) {
                    applied = ((PdfFormWidgets) history.a).updateWidgetProperties(page, action.targetId, (androidx.room.a0_2) action.value);
                } else if (type == 4) {
                    applied = history.c(page, action.targetId, action.payload);
                } else {
                    applied = false;
                }
                // The action moves from history.e onto history.d only after applying succeeds.
                // Because it was only peeked, a failed action stays at the head of history.e, and
                // run returns false.
                if (applied) {
                    ((ArrayDeque) history.e).pop();
                    ((ArrayDeque) history.d).push(action);
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void invoke() {
        switch (mode) {
            // mode 1 passes actionId to scheduleRewardedAiAction, and every other mode goes to the
            // premium intent path.
            case 1: {
                DocumentActivity activity = this.activity;
                activity.scheduleRewardedAiAction(this.actionId);
                break;
            }
            default: {
                DocumentActivity activity = this.activity;
                int actionId = this.actionId;
                Intent intent = AiPremiumAccessRegistry.premiumIntent(activity);
                if (intent == null) {
                    Toast.makeText(activity, R.string.smart_ai_premium_purchase_unavailable, Toast.LENGTH_LONG).show();
                } else {
                    // actionId is stored before launching, so it is in place when the result for
                    // request code 12 returns. If launching throws, it is reset to 0 and the same
                    // toast is shown as for a null intent.
                    activity.pendingAiAction = actionId;
                    try {
                        activity.startActivityForResult(intent, 12);
                    } catch (RuntimeException e) {
                        activity.pendingAiAction = 0;
                        Toast.makeText(activity, R.string.smart_ai_premium_purchase_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
}
