/*
 * Runs one choice from a save-changes prompt: 0 discards the changes, 1 marks pendingCloseSave and
 * starts the save flow, and any other value runs the pending action straight away.
 */
package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;

public final class SaveChangesDialogAction implements Runnable {
    public final int action;
    public final ActivityHost owner;

    public SaveChangesDialogAction(ActivityHost owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                owner.activity.discardChanges();
                break;
            case 1: {
                DocumentActivity activity = owner.activity;
                activity.pendingCloseSave = true;
                // If startSaveFlow returns false, the pending action runs at once instead of
                // waiting for a save that never started.
                if (!activity.startSaveFlow()) {
                    activity.runPendingAction();
                }
                break;
            }
            default:
                owner.activity.runPendingAction();
                break;
        }
    }
}
