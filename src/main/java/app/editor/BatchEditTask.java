package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import content.ContentNode;
import hashing.HashCombiner;

/**
 * The batch save that ActionTask 2 queues once the editor's queue has gone idle: the page's
 * pending edits are written into its content on the worker, and the outcome comes back on the UI
 * thread, where the session's busy, saving and loading flags are cleared and the session is
 * flushed (undo state asked again, chrome redrawn). A failed save is reported like any other
 * failed edit (the "not saved" toast of ActionTask 1).
 *
 * <p>The session is marked busy from the moment the task is made (on the UI thread, by
 * ActionTask) until its result is applied, so a second idle signal does not queue another batch
 * behind it. Kind 1, the only one its caller makes, is that page save.
 */
public final class BatchEditTask implements Runnable {
    public final ContentNode node;
    public final EzPdfEditorEngine session;
    public final int pageIndex;
    public final int kind;

    public BatchEditTask(ContentNode node, EzPdfEditorEngine session, int pageIndex, int kind) {
        this.node = node;
        this.session = session;
        this.pageIndex = pageIndex;
        this.kind = kind;
        node.busy = true;
    }

    @Override
    public void run() {
        boolean saved;
        String error;
        try {
            saved = session.savePageContent(pageIndex);
            error = saved ? null : session.getLastError();
        } catch (Throwable t) {
            saved = false;
            error = t.getClass().getSimpleName() + ": " + t.getMessage();
        }
        final boolean ok = saved;
        final String reason = error;
        final TextEditQueue queue = node.queue;
        queue.postTask(() -> {
            HashCombiner.appendAndLog(new StringBuilder("batchSave done ok=").append(ok)
                    .append(" page=").append(pageIndex)
                    .append(" error="), reason);
            node.busy = false;
            node.saving = false;
            node.loading = false;
            if (!ok) {
                TextEditQueue.failEdit(queue, "batchSave", reason);
            }
            node.flush();
        });
    }
}
