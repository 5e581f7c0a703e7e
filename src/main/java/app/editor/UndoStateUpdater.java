/*
 * Applies probed undo and redo flags to the content node, then refreshes its history state. The
 * flags are dropped if the node is closed or its edit state is now on a different page from the
 * probed one.
 */
package app.editor;

import content.ContentNode;

public final class UndoStateUpdater implements Runnable {

    public final HistoryTask task;
    public final boolean canUndo;
    public final boolean canRedo;

    public UndoStateUpdater(HistoryTask refresher, boolean canUndo, boolean canRedo) {
        this.task = refresher;
        this.canUndo = canUndo;
        this.canRedo = canRedo;
    }

    public final void run() {
        HistoryTask ref = task;
        ContentNode holder = ref.owner;
        if (!holder.closed && ref.pageIndex == ((EditState) holder.editState).pageIndex) {
            holder.canUndo = this.canUndo;
            holder.canRedo = this.canRedo;

            holder.updateHistoryState();
        }
    }
}
