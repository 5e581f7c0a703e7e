package results;

import app.editor.EditState;
import app.editor.HistoryTask;
import app.editor.TextEditQueue;
import content.ContentNode;
import hashing.HashCombiner;

/**
 * The result of HistoryTask mode 0 (discard every edit of every cached page), applied on the UI
 * thread: logged either way. When at least one page was rolled back, the selection (its blocks
 * are stale now) is dropped when it is on the engine's current page, and the queue reloads the
 * document and goes idle, which flushes the session and asks the undo state again. When nothing
 * changed the session is only flushed.
 */
public final class HistoryResultTask implements Runnable {
    public final HistoryTask task;
    /** The engine's current page when the discard finished. */
    public final int pageIndex;
    /** Whether any page had an edit undone. */
    public final boolean changed;
    /** The engine's last error after the discard; null or empty when there was none. */
    public final String error;

    public HistoryResultTask(HistoryTask task, int pageIndex, boolean changed, String error) {
        this.task = task;
        this.pageIndex = pageIndex;
        this.changed = changed;
        this.error = error;
    }

    @Override
    public void run() {
        HashCombiner.appendAndLog(new StringBuilder("discardAllEdits done changed=").append(changed)
                .append(" page=").append(pageIndex)
                .append(" error="), error);
        ContentNode node = task.owner;
        if (node.closed) {
            return;
        }
        if (!changed) {
            node.flush();
            return;
        }
        EditState state = node.editState;
        if (state.pageIndex == pageIndex) {
            state.clearSelection();
        }
        ((TextEditQueue) node.queue).finishEdit(null);
    }
}
